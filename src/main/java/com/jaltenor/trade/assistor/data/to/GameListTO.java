/*
 * Wraps a response's game list with its result code.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class GameListTO extends ResTO {
	public List<GameListDetialTO> games;
	public short resultCode;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses only resultCode, so any two lists with the same code hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + resultCode;
	}
}
