/*
 * Goods category response: result code, token and the top-level category nodes.
 */
package com.jaltenor.trade.assistor.data.to;

import java.util.List;

public class GoodsCategoryTO extends ResTO {
	public short resultCode;
	public String token;
	public List<GoodsCategoryItemTO> goodsCategoryItemTO;
}
