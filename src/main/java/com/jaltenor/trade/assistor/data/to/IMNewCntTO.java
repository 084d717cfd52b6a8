/*
 * Carries the per-session unread counts of a response, with its result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class IMNewCntTO extends ResTO {
    public short resultCode;
	public String token;
	public List<IMNewItemTO> recipients;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}	

	/**
	 * The key embeds each IMNewItemTO text, so it changes whenever a count changes.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + recipients;
	}
}
