/*
 * Carries a chat response: its session key, extra info, message list, presence, result message,
 * result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class IMChatTO extends ResTO {
	public short resultCode;
	public String token;
	public String sessionKey;
	public String extInfo;
	public List<IMChatItemTO> tweets;
	public String presence;
	public String resultMsg;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	/**
	 * The key uses sessionKey, so responses for the same session hash alike whatever messages they
	 * hold.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + sessionKey;
	}
}
