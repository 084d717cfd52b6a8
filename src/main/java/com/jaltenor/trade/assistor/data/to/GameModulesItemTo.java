/*
 * Holds one game module's name and URL and can be serialized.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;

public class GameModulesItemTo extends ResTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String url;

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses name, so modules with the same name hash alike; AreaListTO's key is built from
	 * these texts.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + name;
	}
}
