/*
 * Wraps a response's list of item types, reusing GameListDetialTO entries, with its result code
 * and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class ItemTypeListTO extends ResTO {

	public short resultCode;
	public String token;
	public List<GameListDetialTO> types;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses only resultCode, so any two type lists with the same code hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + resultCode;
	}
}
