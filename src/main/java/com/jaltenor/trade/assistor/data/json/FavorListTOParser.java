/*
 * Maps a page's items array to FavorListItemTO entries, each holding an item id, a title and an
 * optional status. It returns an empty list when the array is missing.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.FavorListItemTO;
import com.jaltenor.trade.assistor.data.to.OrderState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the member's favourites (ibox/favor): only the items are returned. The status stays
 * null when its object is absent.
 */
public class FavorListTOParser implements JsonParser<List<FavorListItemTO>> {

	@Override
	public String getDataType() {
		return Clz.FavorListTO.name();
	}

	@Override
	public List<FavorListItemTO> parseObject(JSONObject o) throws ParserException {
		List<FavorListItemTO> list = new ArrayList<FavorListItemTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped, so the list can be shorter than the array.
				if (j != null) {
					FavorListItemTO t = new FavorListItemTO();
					t.clz = Clz.FavorListTO;
					t.dataType = DataType.Item;
					// Items are keyed only by the string itemId.
					t.itemId = j.optString("itemId", "");
					t.title = j.optString("title", "");
					// The status object is read inline, with the same id/description shape that
					// BoxItemListTOParser reads through its helper. No Clz is set on it, only
					// DataType.Item.
					JSONObject s = j.optJSONObject("favorItemInfoStatus");
					if (s != null) {
						t.favorItemInfoStatus = new OrderState();
						t.favorItemInfoStatus.dataType = DataType.Item;
						t.favorItemInfoStatus.id = s.optString("id", "");
						t.favorItemInfoStatus.description = s.optString("description", "");
					}
					list.add(t);
				}
			}
		}
		return list;
	}

}
