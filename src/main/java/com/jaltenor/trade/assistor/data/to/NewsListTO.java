/*
 * News list response: result code, token, an id and the news items.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.ArrayList;

public class NewsListTO extends ResTO {
	public short resultCode;
	public String token;
	public String id;
	public ArrayList<NewsListItemTo> newsItemList;
}
