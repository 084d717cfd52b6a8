/*
 * Maps a page's items array to BoxItemInfoListTo entries, each holding an id, a title and two
 * id/description pairs. One helper reads both pairs into OrderState objects.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BoxItemInfoListTo;
import com.jaltenor.trade.assistor.data.to.OrderState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the member's purchases (ibox/item): only the items are returned. Status and type
 * stay null when their objects are absent.
 */
public class BoxItemListTOParser implements JsonParser<List<BoxItemInfoListTo>> {

	@Override
	public String getDataType() {
		return Clz.BoxItemListTO.name();
	}

	@Override
	public List<BoxItemInfoListTo> parseObject(JSONObject o) throws ParserException {
		List<BoxItemInfoListTo> list = new ArrayList<BoxItemInfoListTo>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped.
				if (j != null) {
					BoxItemInfoListTo t = new BoxItemInfoListTo();
					t.clz = Clz.BoxItemListTO;
					t.dataType = DataType.Item;
					// id is a long, -1 when absent.
					t.id = j.optLong("id", -1);
					t.title = j.optString("title", "");
					// Status and type share the same id/description shape, so the same helper
					// reads both.
					t.boxItemInfoStatus = parseStatusTO(j.optJSONObject("boxItemInfoStatus"));
					t.boxItemInfoType = parseStatusTO(j.optJSONObject("boxItemInfoType"));
					list.add(t);
				}
			}
		}
		return list;
	}

	/**
	 * Returns a fresh OrderState whose id is text, empty when missing. No Clz is set on it, only
	 * DataType.Item.
	 */
	private OrderState parseStatusTO(JSONObject j) {
		if (j == null) {
			return null;
		}
		OrderState state = new OrderState();
		state.dataType = DataType.Item;
		state.id = j.optString("id", "");
		state.description = j.optString("description", "");
		return state;
	}

}
