/*
 * Holds one server URL string constant for the alipay package.
 */
package com.jaltenor.trade.assistor.alipay;

public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
