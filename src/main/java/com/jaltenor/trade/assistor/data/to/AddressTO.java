/*
 * Holds one postal address from a response, with its result code, token and message.
 */
package com.jaltenor.trade.assistor.data.to;

public class AddressTO extends ResTO {

	public short resultCode;
	public String token;

	public int id;
	public String name;
	public String province;
	public String city;
	public String district;
	public String street;
	public String postcode;
	public String phone;
	public String resultMsg;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key text is built from id alone; with id 12 it ends in "_12".
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
