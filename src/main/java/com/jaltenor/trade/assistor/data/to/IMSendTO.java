/*
 * Carries only a send request's result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

public class IMSendTO extends ResTO {

	public short resultCode;
	public String token;
	
}
