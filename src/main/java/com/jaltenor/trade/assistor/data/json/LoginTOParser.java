/*
 * Maps a login response object onto a LoginTO, using empty strings, 0, -1 or false for absent
 * keys.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.to.LoginTO;

import org.json.JSONObject;

public class LoginTOParser implements JsonParser<LoginTO> {

	@Override
	public String getDataType() {
		return Clz.LoginTO.name();
	}

	@Override
	public LoginTO parseObject(JSONObject o) throws ParserException {
		LoginTO t = new LoginTO();
		t.clz = Clz.LoginTO;
		// Narrowed to short, so -1 stands for a missing code.
		t.resultCode = (short) o.optInt("resultCode", -1);
		t.token = o.optString("token","");
		t.username = o.optString("username","");
		t.nickname = o.optString("nickname","");
		// userId is read from the key "id" and is 0 when that key is absent.
		t.userId = o.optInt("id", 0);
		t.phoneNum = o.optString("phoneNum","");
		t.password = o.optString("password","");
		t.resultMsg = o.optString("resultMsg","");
		t.isInitPhoneMember = o.optBoolean("isInitPhoneMember", false);
		
		return t;
	}

}
