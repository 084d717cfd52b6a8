/*
 * Result of marking a message read: a token and result code only.
 */
package com.jaltenor.trade.assistor.data.to;

public class MessageReadTO extends ResTO {
	 public String  token;
	 public short resultCode;
}
