/*
 * Marks a picture path on storage as selected or not; it starts unselected and does not extend
 * ResTO.
 */
package com.jaltenor.trade.assistor.data.to;

public class CustomGallery {

	public String sdcardPath;
	public boolean isSeleted = false;

}
