/*
 * Turns a page of prize entries into a flat list of AwardCardsItemTO and discards everything
 * outside the items array. A missing array yields an empty list, not an error.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AwardCardsItemTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page of prizes (activity/listMyAward, activity/goExchange): only the items are returned.
 */
public class AwardCardsListTOParser implements JsonParser<List<AwardCardsItemTO>> {

	@Override
	public String getDataType() {
		return Clz.awardTO.name();
	}

	@Override
	public List<AwardCardsItemTO> parseObject(JSONObject o) throws ParserException {
		// The list is fresh on each call and never null. A bare list fits list loaders such as
		// BaseListLoader, which end paging when a page has fewer entries than requested.
		List<AwardCardsItemTO> list = new ArrayList<AwardCardsItemTO>();
		JSONArray jsonArray = o.optJSONArray("items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				if (j != null) {
					list.add(parseAwardCardsItemTO(j));
				}
			}
		}
		return list;
	}

	/**
	 * Every field is copied as a string, empty when absent, including counts and ids, so callers
	 * must parse numbers themselves. The three card slots are read as fixed, separately named
	 * fields rather than as an array.
	 */
	private AwardCardsItemTO parseAwardCardsItemTO(JSONObject j) {
		AwardCardsItemTO t = new AwardCardsItemTO();
		t.clz = Clz.awardTO;
		t.dataType = DataType.Item;
		t.id = j.optString("id", "");
		t.status = j.optString("status", "");
		t.type = j.optString("type", "");
		t.awardName = j.optString("awardName", "");
		t.awardExplain = j.optString("awardExplain", "");
		t.cardOneId = j.optString("cardOneId", "");
		t.cardOneName = j.optString("cardOneName", "");
		t.cardOneCnt = j.optString("cardOneCnt", "");
		t.cardTwoId = j.optString("cardTwoId", "");
		t.cardTwoName = j.optString("cardTwoName", "");
		t.cardTwoCnt = j.optString("cardTwoCnt", "");
		t.cardThreeId = j.optString("cardThreeId", "");
		t.cardThreeName = j.optString("cardThreeName", "");
		t.cardThreeCnt = j.optString("cardThreeCnt", "");
		t.cardExplain = j.optString("cardExplain", "");
		t.tip = j.optString("tip", "");
		t.notice = j.optString("notice", "");
		t.awardLimitCnt = j.optString("awardLimitCnt", "");
		return t;
	}

}
