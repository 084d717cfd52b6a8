/*
 * Member profile data; hashCode derives from toString, which joins clz, dataType and realname.
 */
package com.jaltenor.trade.assistor.data.to;

/**
 * 用户bean
 */
public class MemberTO extends ResTO{
	public String  authIDCardStatus;
	public String  address;
	public String  qq;
	public String  phoneNum;
	public String  email;
	public String  nickname;
	public String  question;
	public String  realname;
	public int id;
	public String  token;
	public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * clz and dataType must be non-null here, since name() is called on each; a null realname
	 * prints as null.
	 */
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+realname;
	}

}
