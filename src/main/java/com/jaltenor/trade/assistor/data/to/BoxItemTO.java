/*
 * Response carrying one purchased item's content, with result code, token and message.
 */
package com.jaltenor.trade.assistor.data.to;

public class BoxItemTO extends ResTO {
	public short resultCode;
	public String token;
	public String resultMsg;
	/** card number and password, as HTML */
	public String content;
}
