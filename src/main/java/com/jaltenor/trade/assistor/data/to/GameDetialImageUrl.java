/*
 * Holds an image's original URL and its app-sized URL.
 */
package com.jaltenor.trade.assistor.data.to;

public class GameDetialImageUrl extends ResTO{
	public String originalUrl;
	public String appUrl;
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses appUrl, so images with the same app URL hash alike.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + appUrl;
	}
}
