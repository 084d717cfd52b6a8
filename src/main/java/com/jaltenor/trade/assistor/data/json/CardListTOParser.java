/*
 * Reads a two-level list of cards. Each entry of cards becomes a CardListDetailTO through a
 * helper, which in turn reads that card's facePrices array into FacePriceDetialTO items. Both
 * lists are created before reading, so a missing array at either level leaves an empty list.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.CardListDetailTO;
import com.jaltenor.trade.assistor.data.to.CardListTO;
import com.jaltenor.trade.assistor.data.to.FacePriceDetialTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListTOParser implements JsonParser<CardListTO> {

	@Override
	public String getDataType() {
		return Clz.CardListTO.name();
	}

	@Override
	public CardListTO parseObject(JSONObject o) throws ParserException {
		CardListTO to = new CardListTO();
		to.clz = Clz.CardListTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.cards = new ArrayList<CardListDetailTO>();
		JSONArray jsonArray = o.optJSONArray("cards");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				if (j != null) {
					to.cards.add(parseCardListDetailTO(j));
				}
			}
		}
		return to;
	}

	/**
	 * Every nested object, card and price alike, is tagged Clz.CardListTO. The card id is an int,
	 * -1 when missing.
	 */
	private CardListDetailTO parseCardListDetailTO(JSONObject j) {
		CardListDetailTO t = new CardListDetailTO();
		t.clz = Clz.CardListTO;
		t.dataType = DataType.Item;
		t.id = j.optInt("id", -1);
		t.title = j.optString("title", "");
		t.icon = j.optString("icon", "");
		t.notice = j.optString("notice", "");
		t.facePrices = new ArrayList<FacePriceDetialTO>();
		JSONArray jsonArray = j.optJSONArray("facePrices");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject f = jsonArray.optJSONObject(i);
				// Price elements that are not objects are skipped.
				if (f != null) {
					// The four price fields go to the constructor in the order repositoryId,
					// oriPrice, facePrice, realPrice, so swapping arguments would silently swap
					// the prices.
					FacePriceDetialTO fpd = new FacePriceDetialTO(f.optString("repositoryId", ""),
							f.optString("oriPrice", ""), f.optString("facePrice", ""),
							f.optString("realPrice", ""));
					fpd.clz = Clz.CardListTO;
					fpd.dataType = DataType.Item;
					t.facePrices.add(fpd);
				}
			}
		}
		return t;
	}

}
