/*
 * Pairs a bank's numeric id with its name; it keeps the inherited hash and equality.
 */
package com.jaltenor.trade.assistor.data.to;

public class BankInfoTO extends ResTO {

	public int id;
	public String name;
	
}
