/*
 * Describes a listed game item: its title, intro, price, icon and goods-icon lists, its type and
 * server names with their numeric ids; it can be serialized.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;
import java.util.List;

public class GameItemDetialTO extends ResTO implements Serializable {

	/**
	 * A fixed version number keeps older serialized items readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String itemIntro;
	public String price;
	public List<String> icons;
	public String type;
	public String server;
	public List<String> goodsIcons;
	public int serverId;
	public int typeId;
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses title, not id, so two items with the same title hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + title;
	}
	
	

}
