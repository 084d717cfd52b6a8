/*
 * Pairs a session key with its unread message count.
 */
package com.jaltenor.trade.assistor.data.to;

public class IMNewItemTO extends ResTO {

	public String sessionKey;
	public int unReadCnt;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses unReadCnt in place of dataType; for example, 3 and key "k" give "<clz>_3_k", so
	 * the hash changes when the count changes.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + unReadCnt + "_" + sessionKey;
	}
}
