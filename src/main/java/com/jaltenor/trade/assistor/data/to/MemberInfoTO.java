/*
 * Holds a member's profile: id, username, balance, real name, phone, ID card picture status and
 * flags for ID card, pay password and auto registration.
 */
package com.jaltenor.trade.assistor.data.to;

public class MemberInfoTO extends ResTO {

	public String token;
	public short resultCode;

	public int id;
	public String username;
	public String availBalance;
	public String realname;
	public String phoneNum;
	public int idCardPicStatus;
	public boolean hasIdCardPic;
	public boolean hasIdCardNo;
	public boolean hasPayPwd;
	public boolean autoRegisteredUser;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses realname, not id, so members who share a real name hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + realname;
	}
}
