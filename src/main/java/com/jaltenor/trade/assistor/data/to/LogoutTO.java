/*
 * Carries only a logout response's result code; it keeps the inherited hash and text.
 */
package com.jaltenor.trade.assistor.data.to;

public class LogoutTO extends ResTO {
	public short resultCode;
}
