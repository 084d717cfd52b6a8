/*
 * Withdrawal account list; the hash embeds the list's string, and since each account uses ResTO's
 * toString, only their count, clz and dataType affect it.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class WithdrawAccountTO  extends ResTO {
	 
	public short resultCode;
	public String  token;
	public List<WithdrawAccountInfoTO> accounts ;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+accounts;
	}
}
