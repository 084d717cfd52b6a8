/*
 * One item on sale: numeric id, name, and its type and status as strings.
 */
package com.jaltenor.trade.assistor.data.to;

public class SellingInfoListTO extends ResTO {
	public short resultCode;
	public String token;
	public long id;
	public String name;
	public String type;
	public String status;
}
