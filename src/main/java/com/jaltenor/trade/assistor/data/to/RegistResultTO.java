/*
 * Registration result with the new user's id, names and phone; hashCode keys on clz, dataType and
 * resultMsg, not userId.
 */
package com.jaltenor.trade.assistor.data.to;

public class RegistResultTO  extends ResTO {

	public short resultCode;
	public String resultMsg;
	public String token;

	public int userId;
	public String nickname;
	public String phoneNum;
	public String username;
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+resultMsg;
	}
}
