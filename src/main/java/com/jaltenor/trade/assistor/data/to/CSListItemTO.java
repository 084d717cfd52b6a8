/*
 * One customer-service contact: id, session key, name and icon.
 */
package com.jaltenor.trade.assistor.data.to;

public class CSListItemTO extends ResTO {
	public String id;
	public String sessionKey;
	public String name;
	public String icon;
}
