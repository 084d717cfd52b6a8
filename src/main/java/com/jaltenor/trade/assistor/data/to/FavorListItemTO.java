/*
 * One favourite in a list: item id, title and its status pair.
 */
package com.jaltenor.trade.assistor.data.to;

public class FavorListItemTO extends ResTO {
	public String itemId;
	public String title;
	public OrderState favorItemInfoStatus;
}
