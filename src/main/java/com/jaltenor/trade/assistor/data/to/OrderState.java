/*
 * Plain holder with no logic; both values are strings, the id included.
 */
package com.jaltenor.trade.assistor.data.to;

/**
 * A {id, description} status pair: an order's status, and the status/type of a purchase or a
 * favourite.
 */
public class OrderState extends ResTO {
	public String id;
	public String description;
}
