/*
 * Plain option holder: an id, a display name and whether the option is currently selected.
 */
package com.jaltenor.trade.assistor.data.to;

/**
 * One choice of a form field (ModelViewItemTo.values).
 */
public class ModelViewValues extends ResTO {
	public String id;
	public String name;
	public boolean isSelected;

	/** What a spinner shows (ResTO.hashCode hashes toString, so Object's own would recurse). */
	@Override
	public String toString() {
		return name;
	}
}
