/*
 * Gift list response: result code, token and the gift items.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class GiftListTO extends ResTO {
	public short resultCode;
	public String token;
	public List<GiftListItemTO> giftItemList;
}
