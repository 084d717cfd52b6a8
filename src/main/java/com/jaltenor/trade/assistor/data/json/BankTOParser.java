/*
 * Reads a list of banks into a BankTO, along with the response's result code and token. Each bank
 * is an int id and a name.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.BankInfoTO;
import com.jaltenor.trade.assistor.data.to.BankTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankTOParser implements JsonParser<BankTO> {

	@Override
	public String getDataType() {
		return Clz.BankTO.name();
	}

	@Override
	public BankTO parseObject(JSONObject o) throws ParserException {
		BankTO to = new BankTO();
		to.clz = Clz.BankTO;
		to.dataType = DataType.Dir;
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		// banks is always a list, empty when the key is missing, so callers can iterate without a
		// null check.
		to.banks = new ArrayList<BankInfoTO>();
		JSONArray jsonArray = o.optJSONArray("banks");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.optJSONObject(i);
				// Elements that are not objects are skipped. A missing or non-numeric id becomes
				// -1.
				if (j != null) {
					BankInfoTO t = new BankInfoTO();
					t.clz = Clz.BankTO;
					t.dataType = DataType.Item;
					t.id = j.optInt("id", -1);
					t.name = j.optString("name", "");
					to.banks.add(t);
				}
			}
		}
		return to;
	}

}
