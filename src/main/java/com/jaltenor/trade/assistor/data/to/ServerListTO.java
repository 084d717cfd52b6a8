/*
 * List of server entries; the hash keys on resultCode, so lists sharing code, clz and dataType
 * hash alike.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class ServerListTO extends ResTO {
    public short resultCode;
    public String token;
    public List<GameListDetialTO> server;

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	@Override
	public String toString() {
		return clz.name()+"_"+dataType.name()+"_"+resultCode;
	}
}
