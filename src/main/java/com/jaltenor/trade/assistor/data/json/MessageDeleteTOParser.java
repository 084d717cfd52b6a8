/*
 * Turns the response to a message-delete request into a MessageDeleteTO holding only the token and
 * result code.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.MessageDeleteTO;

import org.json.JSONObject;

/**
 * 删除消息通知
 */
public class MessageDeleteTOParser implements JsonParser<MessageDeleteTO> {

	@Override
	public String getDataType() {
		return Clz.MessageDeleteTO.name();
	}


	@Override
	public MessageDeleteTO parseObject(JSONObject jsonObject)
			throws ParserException {
		MessageDeleteTO t = new MessageDeleteTO();
		t.dataType = DataType.Item;
		t.clz = Clz.MessageDeleteTO;
		t.token = jsonObject.optString("token", "");
		// The value is narrowed to short; -1 when the key is missing.
		t.resultCode = (short) jsonObject.optInt("resultCode", -1);
		return t;
	}

}
