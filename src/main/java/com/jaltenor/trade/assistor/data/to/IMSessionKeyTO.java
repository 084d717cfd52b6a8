/*
 * Describes one chat session: its key, unread count, item title, price and icon, tab name and
 * presence.
 */
package com.jaltenor.trade.assistor.data.to;

import com.jaltenor.trade.assistor.data.Clz;

public class IMSessionKeyTO extends ResTO {
	

	public String sessionKey;
	public int unreadCnt;
	public String itemTitle;
	public String itemPrice;
	public String iconUri;
	public String tabname;
	public String presence;

	/**
	 * The clz value is set here so that toString has a type name.
	 */
	public IMSessionKeyTO() {
		clz = Clz.IMSessionKeyTO;
	}
	
	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	/**
	 * The key uses sessionKey, so two entries for the same session hash alike whatever their
	 * unread counts.
	 */
	@Override
	public String toString() {
		return clz.name() + "_" + dataType.name() + "_" + sessionKey;
	}
}
