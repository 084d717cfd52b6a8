/*
 * Selling list response: result code, token and the items on sale.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class SellingListTO extends ResTO {
	public short resultCode;
	public String token;
	public List<SellingInfoListTO> sellingInfoListTo;
}
