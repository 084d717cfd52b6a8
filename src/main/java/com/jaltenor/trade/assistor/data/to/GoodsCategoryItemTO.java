/*
 * Holds one category node's ids and name, plus the level, expanded and hasChild values that
 * describe where it sits and how it is shown.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

import org.json.JSONArray;

/**
 * A node of the goods category tree; the screens keep its children as the raw JSON array.
 */
public class GoodsCategoryItemTO extends ResTO {
	public short resultCode;
	public String token;
	public String cId;
	public String goodsId;
	public String name;
	public List<GoodsCategoryItemTO> goodsCategoryItemTO;
	public int level;
	public boolean expanded;
	public boolean hasChild;
	private JSONArray array;

	public GoodsCategoryItemTO() {
	}

	/**
	 * Sets everything except resultCode, token and the goodsCategoryItemTO list, which stays null.
	 */
	public GoodsCategoryItemTO(String name, String goodsId, String cId, JSONArray array,
			boolean expanded, int level, boolean hasChild) {
		this.name = name;
		this.goodsId = goodsId;
		this.cId = cId;
		this.array = array;
		this.expanded = expanded;
		this.level = level;
		this.hasChild = hasChild;
	}

	public JSONArray getArray() {
		return array;
	}

	/**
	 * Returns the flag as it was given; it is not worked out from array, so the two can disagree.
	 */
	public boolean getHasChild() {
		return hasChild;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * expanded is the only field with a setter, since it is the state that changes after the node
	 * is built.
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
