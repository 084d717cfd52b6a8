/*
 * Recharge outcome message and code; hashing keys on clz, dataType and resultMsg.
 */
package com.jaltenor.trade.assistor.data.to;

public class RechargeResultTO extends ResTO{
	 public String  resultMsg;
	 public String  token;
	 public short resultCode;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+resultMsg;
	}
}
