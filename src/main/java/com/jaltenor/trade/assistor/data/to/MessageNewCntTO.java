/*
 * Unread message count result, with the usual token and result code.
 */
package com.jaltenor.trade.assistor.data.to;

public class MessageNewCntTO extends ResTO {
	 public String  token;
	 public short resultCode;
	 public int unReadCnt;
}
