/*
 * Builds an ItemTypeListTO from a JSON object whose "types" array holds one object per type. Each
 * object element is turned into a GameListDetialTO by parseGameListDetialTO and appended in array
 * order.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.ItemTypeListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemTypeListTOParser implements JsonParser<ItemTypeListTO> {

	@Override
	public String getDataType() {
		return Clz.ItemTypeListTO.name();
	}

	@Override
	public ItemTypeListTO parseObject(JSONObject o) throws ParserException {
		ItemTypeListTO to = new ItemTypeListTO();
		to.clz = Clz.ItemTypeListTO;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.dataType = DataType.Dir;
		// The list is created before reading the array, so an absent or empty "types" yields an
		// empty list, never null.
		to.types = new ArrayList<GameListDetialTO>();

		JSONArray jsonArray = o.optJSONArray("types");
		if(jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				GameListDetialTO sdl = new GameListDetialTO();
				JSONObject j = jsonArray.optJSONObject(i);
				// Elements that are not JSON objects are dropped, so the list can be shorter than
				// the array.
				if(j != null) {
					sdl = parseGameListDetialTO(j);
					to.types.add(sdl);
				}
			}
		}


		return to;
	}

	private GameListDetialTO parseGameListDetialTO(JSONObject j) {
		GameListDetialTO gld = new GameListDetialTO();
		gld.dataType = DataType.Item;
		// A missing or non-numeric id becomes -1, and title and capital become empty strings.
		gld.id = j.optInt("id", -1);
		gld.title = j.optString("title","");
		gld.capital =j.optString("capital","");
		return gld;
	}



}
