/*
 * Bargain response: result code, token, message, allowed price range and a notice.
 */
package com.jaltenor.trade.assistor.data.to;

public class BargainTO extends ResTO {
	public short resultCode;
	public String token;
	public String resultMsg;
	public String minPrice;
	public String maxPrice;
	public String notice;
}
