/*
 * One purchase in a list: id, title, and its status and type pairs.
 */
package com.jaltenor.trade.assistor.data.to;

public class BoxItemInfoListTo extends ResTO {
	public long id;
	public String title;
	public OrderState boxItemInfoStatus;
	public OrderState boxItemInfoType;
}
