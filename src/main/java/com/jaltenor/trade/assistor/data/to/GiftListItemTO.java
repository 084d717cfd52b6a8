/*
 * One gift in a list: id, title, HTML detail, and price and original price as strings.
 */
package com.jaltenor.trade.assistor.data.to;

public class GiftListItemTO extends ResTO {
	public short resultCode;
	public String token;
	public long id;
	public String title;
	/** HTML */
	public String detail;
	public String price;
	public String oriPrice;
}
