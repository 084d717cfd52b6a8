/*
 * Maps each object in a page's items array to a BargainListItemTO holding ids, a title, a date and
 * two prices. It returns a fresh list that is empty when the array is absent.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BargainListItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of bargains (ibox/bargain, ibox/sellerBargain): only the items are returned.
 */
public class BargainListTOParser implements JsonParser<List<BargainListItemTO>> {

	@Override
	public String getDataType() {
		return Clz.BargainListTO.name();
	}

	@Override
	public List<BargainListItemTO> parseObject(JSONObject o) throws ParserException {
		List<BargainListItemTO> list = new ArrayList<BargainListItemTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped.
				if (j != null) {
					BargainListItemTO t = new BargainListItemTO();
					t.clz = Clz.BargainListTO;
					t.dataType = DataType.Item;
					t.resultCode = (short) j.optInt("resultcode", -1);
					t.token = j.optString("token", "");
					// id is a long defaulting to -1, while itemId is kept as text.
					t.id = j.optLong("id", -1);
					t.itemId = j.optString("itemId", "");
					t.title = j.optString("title", "");
					t.createdDate = j.optString("createdDate", "");
					// Prices stay as the strings sent, empty when absent, so no rounding happens
					// here.
					t.payPrice = j.optString("payPrice", "");
					t.oriPrice = j.optString("oriPrice", "");
					list.add(t);
				}
			}
		}
		return list;
	}

}
