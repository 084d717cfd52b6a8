/*
 * Maps a JSON account summary onto an AccountTO. Every field is filled from the object, falling
 * back to an empty string, -1 or false when a key is absent, so no scalar field is left unset.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.AccountTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountTOParser implements JsonParser<AccountTO> {

	@Override
	public String getDataType() {
		return Clz.AccountTO.name();
	}

	@Override
	public AccountTO parseObject(JSONObject o) throws ParserException {
		AccountTO to = new AccountTO();
		to.clz = Clz.AccountTO;
		to.dataType = DataType.Dir;
		// resultCode is held as a short, and -1 marks a response that carries none.
		to.resultCode = (short) o.optInt("resultCode", -1);
		to.token = o.optString("token", "");
		to.availBalance = o.optString("availBalance", "");
		to.unavailBalance = o.optString("unavailBalance", "");
		to.score = o.optString("score", "");
		to.salerCreditPoint = o.optString("salerCreditPoint", "");
		to.salerCreditTitle = o.optString("salerCreditTitle", "");
		to.salerCreditUrl = o.optString("salerCreditUrl", "");
		to.buyerCreditPoint = o.optString("buyerCreditPoint", "");
		to.buyerCreditTitle = o.optString("buyerCreditTitle", "");
		to.buyerCreditUrl = o.optString("buyerCreditUrl", "");
		to.hasWithdraw = o.optBoolean("hasWithdraw", false);
		to.hasTodayWithdraw = o.optBoolean("hasTodayWithdraw", false);
		to.remitStep = o.optInt("remitStep", -1);
		to.payPasswordAuthUrl = o.optString("payPasswordAuthUrl", "");
		// The list is created before the key is checked, so a missing array leaves it empty rather
		// than null. Each element is read as a string with an empty-string fallback.
		to.accountAuthUrl = new ArrayList<String>();
		JSONArray jsonArray = o.optJSONArray("accountAuthUrl");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				to.accountAuthUrl.add(jsonArray.optString(i, ""));
			}
		}
		return to;
	}

}
