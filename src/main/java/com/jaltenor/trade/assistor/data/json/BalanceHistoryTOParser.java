/*
 * Parses one balance history page from its "list" array into BalanceDetialTO entries. Each entry
 * has a long id, a creation date string and content text.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BalanceDetialTO;
import com.jaltenor.trade.assistor.data.to.BalanceHistoryTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of the balance history, read like ScoreTOParser reads the score history: only the
 * entries are returned.
 */
public class BalanceHistoryTOParser implements JsonParser<List<BalanceDetialTO>> {

	@Override
	public String getDataType() {
		return Clz.BalanceHistoryTO.name();
	}

	@Override
	public List<BalanceDetialTO> parseObject(JSONObject o) throws ParserException {
		BalanceHistoryTO to = new BalanceHistoryTO();
		to.clz = Clz.BalanceHistoryTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// The list is created before reading, so a missing "list" key yields an empty page, which
		// a paging loader takes as the end.
		to.balanceDetialList = new ArrayList<BalanceDetialTO>();
		JSONArray jsonArray = o.optJSONArray("list");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Non-object array elements are skipped.
				if (j != null) {
					BalanceDetialTO t = new BalanceDetialTO();
					t.clz = Clz.BalanceHistoryTO;
					t.dataType = DataType.Item;
					// id defaults to -1 when absent.
					t.id = j.optLong("id", -1);
					t.createdDate = j.optString("createdDate", "");
					t.content = j.optString("content", "");
					to.balanceDetialList.add(t);
				}
			}
		}
		return to.balanceDetialList;
	}

}
