/*
 * Maps a member profile response onto a MemberTO. Text fields fall back to empty strings and id to
 * -1.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MemberTO;

import org.json.JSONObject;

public class MemberTOParser implements JsonParser<MemberTO> {

	@Override
	public String getDataType() {
		return Clz.MemberTO.name();
	}

	@Override
	public MemberTO parseObject(JSONObject o) throws ParserException {
		MemberTO t = new MemberTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MemberTO;
		t.resultCode = (short) o.optInt("resultCode", -1);
		t.token = o.optString("token","");
		t.realname = o.optString("realname", "");
		t.qq = o.optString("qq", "");
		t.phoneNum = o.optString("phoneNum", "");
		t.email = o.optString("email", "");
		// The ID-card status is stored as a string, unlike the integer idCardPicStatus in
		// MemberInfoTOParser.
		t.authIDCardStatus = o.optString("authIDCardStatus", "");
		t.question = o.optString("question", "");
		t.address = o.optString("address", "");
		// -1 means the response had no "id" key.
		t.id =  o.optInt("id", -1);
		t.nickname = o.optString("nickname","");
		return t;

	}

	

}
