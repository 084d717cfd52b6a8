/*
 * Describes one game (or item type) with its id, title, package name, capital and a custom flag.
 */
package com.jaltenor.trade.assistor.data.to;

import java.io.Serializable;

public class GameListDetialTO extends ResTO implements Serializable {

	public int id;
	public String title;
	public String packageName;
	public String capital;
	public boolean isCustom;

	/**
	 * Both the hash and equality rely only on id, so two entries with equal ids match whatever
	 * their titles, and hash-based collections treat them as one.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		GameListDetialTO g = (GameListDetialTO) o;
		return id == g.id;
	}

}
