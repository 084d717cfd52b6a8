/*
 * Carries a session's message history with its presence, session key, result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class IMHistoryTO extends ResTO {
	public short resultCode;
	public String token;
	public String sessionKey;
	public String presence;
	public List<IMChatItemTO> tweets;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses sessionKey alone, beside clz and dataType.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + sessionKey;
	}
}
