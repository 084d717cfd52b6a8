/*
 * Reads a games response into a GameListTO whose games list is never null. Each game has an int
 * id, a title, a package name, a capital string and a custom flag.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.GameListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameListTOParser implements JsonParser<GameListTO> {

	@Override
	public String getDataType() {
		return Clz.GameListTO.name();
	}

	@Override
	public GameListTO parseObject(JSONObject o) throws ParserException {
		GameListTO to = new GameListTO();
		to.clz = Clz.GameListTO;
		to.dataType = DataType.Dir;
		// Only the result code is taken from the top level; no token is read here.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.games = new ArrayList<GameListDetialTO>();
		JSONArray jsonArray = o.optJSONArray("games");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped.
				if (j != null) {
					GameListDetialTO t = new GameListDetialTO();
					t.clz = Clz.GameListTO;
					t.dataType = DataType.Item;
					t.id = j.optInt("id", -1);
					t.title = j.optString("title", "");
					t.packageName = j.optString("packageName", "");
					t.capital = j.optString("capital", "");
					// isCustom is false when absent.
					t.isCustom = j.optBoolean("isCustom", false);
					to.games.add(t);
				}
			}
		}
		return to;
	}

}
