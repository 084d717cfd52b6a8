/*
 * Describes one card product with its id, title, icon, notice and list of face-value prices.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class CardListDetailTO extends ResTO {

	public int id;
	public String title;
	public String icon;
	public String notice;
	public List<FacePriceDetialTO> facePrices;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses title, so cards with the same title hash alike even if their ids differ.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + title;
	}
	
}
