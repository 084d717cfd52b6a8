/*
 * Carries the response's bank list, result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class BankTO extends ResTO {

	public List<BankInfoTO> banks;
	public short resultCode;
	public String token;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key embeds the text of each BankInfoTO, which comes from the inherited toString.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + banks;
	}
}
