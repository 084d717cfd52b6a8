/*
 * Result of a message delete, carrying only a token and result code beyond ResTO's fields.
 */
package com.jaltenor.trade.assistor.data.to;

public class MessageDeleteTO extends ResTO {
	 public String  token;
	 public short resultCode;
}
