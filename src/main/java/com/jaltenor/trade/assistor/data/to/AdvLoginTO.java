/*
 * Carries one id-and-description advertisement for login.
 */
package com.jaltenor.trade.assistor.data.to;

public class AdvLoginTO extends ResTO {

	public long id;
	public String description;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key text ends with id.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + id;
	}
}
