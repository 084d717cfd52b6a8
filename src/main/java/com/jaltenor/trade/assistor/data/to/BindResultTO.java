/*
 * Carries the outcome of a bind request: its result code, token and message.
 */
package com.jaltenor.trade.assistor.data.to;

public class BindResultTO extends ResTO {
	public short resultCode;
	public String token;
	public String resultMsg;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses resultMsg, so results with the same message hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + resultMsg;
	}
}
