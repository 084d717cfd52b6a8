/*
 * Reads a game area response into an AreaListTO: its id, a picture URL, a client-only flag and a
 * list of named module links. The module list is never null.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AreaListTO;
import com.jaltenor.trade.assistor.data.to.GameModulesItemTo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaListTOParser implements JsonParser<AreaListTO> {

	@Override
	public String getDataType() {
		return Clz.AreaListTO.name();
	}

	@Override
	public AreaListTO parseObject(JSONObject o) throws ParserException {
		AreaListTO to = new AreaListTO();
		to.clz = Clz.AreaListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// Here the id is kept as a string, empty when absent.
		to.id = o.optString("id", "");
		to.picUrl = o.optString("picUrl", "");
		to.isOnlyClient = o.optBoolean("isOnlyClient", false);
		to.gameModulesList = new ArrayList<GameModulesItemTo>();
		JSONArray jsonArray = o.optJSONArray("gameModulesList");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object elements are skipped.
				if (j != null) {
					GameModulesItemTo t = new GameModulesItemTo();
					// Module items carry the parent's Clz.AreaListTO tag, with DataType.Item
					// marking them as entries.
					t.clz = Clz.AreaListTO;
					t.dataType = DataType.Item;
					t.name = j.optString("name", "");
					t.url = j.optString("url", "");
					to.gameModulesList.add(t);
				}
			}
		}
		return to;
	}

}
