/*
 * Copies a registration response into a RegistResultTO, including the user's names, id and phone
 * number; each absent key yields a default (-1, an empty string or 0), so a partial response still
 * parses.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.to.RegistResultTO;

import org.json.JSONObject;

/**
 * 注册TOParser
 */
public class RegistResultTOParser implements JsonParser<RegistResultTO> {

    @Override
    public String getDataType() {
        return Clz.RegistResultTO.name();
    }

    @Override
    public RegistResultTO parseObject(JSONObject o) throws ParserException {
        RegistResultTO t = new RegistResultTO();
        t.clz = Clz.RegistResultTO;
        t.resultCode = (short) o.optInt("resultCode", -1);
        t.resultMsg = o.optString("resultMsg", "");
		t.token = o.optString("token", "");
		t.username = o.optString("username", "");
		t.nickname = o.optString("nickname", "");
		// The value is read from the key "id", not "userId"; a missing or non-numeric id gives 0.
		t.userId = o.optInt("id", 0);
		t.phoneNum = o.optString("phoneNum", "");
        return t;
    }
}
