/*
 * Transfer outcome message and code; hashCode keys on clz, dataType and token.
 */
package com.jaltenor.trade.assistor.data.to;

public class TransferResultTO extends ResTO {
	 public String  resultMsg;
	 public String  token;
	 public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+token;
	}
}
