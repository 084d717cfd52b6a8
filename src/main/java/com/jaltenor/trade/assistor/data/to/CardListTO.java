/*
 * Wraps a response's card product list with its result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class CardListTO extends ResTO {

	public List<CardListDetailTO> cards;
	public short resultCode;
	public String token;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses only resultCode, so any two lists with the same code hash alike whatever cards
	 * they hold.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + resultCode;
	}
	
}
