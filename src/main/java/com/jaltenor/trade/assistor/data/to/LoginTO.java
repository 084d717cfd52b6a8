/*
 * Carries a login response: its token, result code, user id, names, phone details, password,
 * phone-member flag and message.
 */
package com.jaltenor.trade.assistor.data.to;

public class LoginTO extends ResTO {
	public String token;
	public short resultCode;
	public int userId;
	public String username;
	public String nickname;
	public boolean isInitPhoneMember;
	public String phoneNum;
	public String password;
	public String resultMsg;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses username, so responses for the same user hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + username;
	}
}
