/*
 * Builds an AdvTO from four JSON arrays. One shared helper turns each array into a list of
 * AdvItemTO, so all four lists follow the same rules for missing keys and bad elements.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AdvItemTO;
import com.jaltenor.trade.assistor.data.to.AdvTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the four advert lists; a list whose key is absent stays null.
 */
public class AdvTOParser implements JsonParser<AdvTO> {

	@Override
	public String getDataType() {
		return Clz.AdvTO.name();
	}

	@Override
	public AdvTO parseObject(JSONObject o) throws ParserException {
		AdvTO to = new AdvTO();
		to.clz = Clz.AdvTO;
		to.dataType = DataType.Dir;
		to.imageAdvList = parseAdvList(o.optJSONArray("imageAdvList"));
		to.hotgameAdvList = parseAdvList(o.optJSONArray("hotgameAdvList"));
		to.indexHotgameAdvList = parseAdvList(o.optJSONArray("indexHotgameAdvList"));
		to.textAdvList = parseAdvList(o.optJSONArray("textAdvList"));
		return to;
	}

	/**
	 * An ArrayList, because HomeActivity keeps the list by Java serialization.
	 */
	private ArrayList<AdvItemTO> parseAdvList(JSONArray jsonArray) {
		// Returning null here, unlike the empty lists other parsers create, lets a caller tell a
		// missing list from one that was sent empty.
		if (jsonArray == null) {
			return null;
		}
		ArrayList<AdvItemTO> list = new ArrayList<AdvItemTO>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject j = jsonArray.optJSONObject(i);
			// Elements that are not JSON objects are dropped, so the list can be shorter than the
			// array and list indexes need not match array indexes.
			if (j != null) {
				AdvItemTO t = new AdvItemTO();
				t.clz = Clz.AdvItemTO;
				t.dataType = DataType.Item;
				t.id = j.optLong("id", -1);
				t.icon = j.optString("icon", "");
				t.url = j.optString("url", "");
				t.title = j.optString("title", "");
				t.description = j.optString("description", "");
				// position is the value the server sent, -1 when absent. List order follows the
				// array, not this field.
				t.position = j.optInt("position", -1);
				list.add(t);
			}
		}
		return list;
	}

}
