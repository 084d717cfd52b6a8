/*
 * Turns the response to a mark-as-read request into a MessageReadTO holding only the token and
 * result code.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MessageReadTO;

import org.json.JSONObject;

/**
 * 标记已读消息通知
 */
public class MessageReadTOParser implements JsonParser<MessageReadTO> {

	@Override
	public String getDataType() {
		return Clz.MessageReadTO.name();
	}


	@Override
	public MessageReadTO parseObject(JSONObject jsonObject)
			throws ParserException {
		MessageReadTO t = new MessageReadTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MessageReadTO;
		t.token = jsonObject.optString("token", "");
		// Narrowed to short, with -1 when "resultCode" is absent.
		t.resultCode = (short) jsonObject.optInt("resultCode", -1);
		return t;
	}

}
