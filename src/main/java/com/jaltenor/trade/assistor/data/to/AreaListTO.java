/*
 * Describes one area: its id, picture and list of game modules, with the response's result code
 * and token, and can be serialized.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaListTO extends ResTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String token;
	public String id;
	public String picUrl;
	public ArrayList<GameModulesItemTo> gameModulesList;
	public short resultCode;
	public boolean isOnlyClient;

	/**
	 * Two areas are equal when their key texts match, which compares module lists by the text of
	 * each module; any non-AreaListTO, and null, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof AreaListTO ? o.toString().equals(toString())
				: false;
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * List text joins element texts, such as "[a, b]", or is "null" when the list is absent.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + gameModulesList;
	}
	
}
