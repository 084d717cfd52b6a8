/*
 * Maps a member-info response object onto a MemberInfoTO. Strings fall back to empty, flags to
 * false and numbers to -1 when their keys are absent.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MemberInfoTO;

import org.json.JSONObject;

public class MemberInfoTOParser implements JsonParser<MemberInfoTO> {

	@Override
	public String getDataType() {
		return Clz.MemberInfoTO.name();
	}

	@Override
	public MemberInfoTO parseObject(JSONObject o) throws ParserException {
		MemberInfoTO t = new MemberInfoTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MemberInfoTO;

		t.resultCode = (short) o.optInt("resultCode", -1);
		t.token = o.optString("token","");
		// The balance is kept as the string the server sent; it is not parsed into a number here.
		t.availBalance = o.optString("availBalance", "");
		t.username = o.optString("username", "");
		t.realname = o.optString("realname", "");
		t.phoneNum = o.optString("phoneNum", "");
		t.hasIdCardNo = o.optBoolean("hasIdCardNo", false);
		t.hasPayPwd = o.optBoolean("hasPayPwd", false);
		t.autoRegisteredUser = o.optBoolean("autoRegisteredUser", false);
		// Both idCardPicStatus and id use -1 when absent, so 0 remains a value the server can
		// send.
		t.idCardPicStatus = o.optInt("idCardPicStatus", -1);
		t.id =  o.optInt("id", -1);
		return t;

	}

	

}
