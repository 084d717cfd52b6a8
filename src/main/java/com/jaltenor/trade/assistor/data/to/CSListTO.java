/*
 * Customer-service list response: status info and contacts, with result code and token.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.ArrayList;

public class CSListTO extends ResTO {
	public short resultCode;
	public String token;
	public String csStatusInfo;
	public ArrayList<CSListItemTO> csItemList;
}
