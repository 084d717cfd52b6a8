/*
 * Holds a game's item-list filter as plain strings plus two list positions. Because it is
 * Serializable, it can be passed whole as an Intent or Bundle extra.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;

/**
 * The filter and sort of a game's item list (shop/game/{id}); a null value means "not set".
 * order: "1" newest, "3" price up, "2" price down, "-1" none.
 */
public class ShopGameOrder implements Serializable {
	/**
	 * Fixed so that a serialized copy still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * serverId and server, like typeId and type, are set separately; nothing here keeps each pair
	 * in step.
	 */
	private String serverId;
	private String server;
	private String typeId;
	private String type;
	private String isRepay;
	private String minPrice;
	private String maxPrice;
	private String key;
	private String order;
	/**
	 * The positions default to 0 rather than null, so an index that was never set cannot be told
	 * apart from the first entry.
	 */
	private int serverListIndex;
	private int typeListIndex;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsRepay() {
		return isRepay;
	}

	public void setIsRepay(String isRepay) {
		this.isRepay = isRepay;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setServerListIndex(int serverListIndex) {
		this.serverListIndex = serverListIndex;
	}

	public void setTypeListIndex(int typeListIndex) {
		this.typeListIndex = typeListIndex;
	}
}
