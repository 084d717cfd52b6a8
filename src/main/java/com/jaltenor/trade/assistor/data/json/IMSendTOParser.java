/*
 * Reads only the token and result code of a send response into a single item-level IMSendTO, with
 * an empty token and -1 when these are absent.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.IMSendTO;

import org.json.JSONObject;

public class IMSendTOParser implements JsonParser<IMSendTO> {

	@Override
	public String getDataType() {
		
		return Clz.IMSendTO.name();
	}

	@Override
	public IMSendTO parseObject(JSONObject jsonObject) throws ParserException {
		IMSendTO t=new IMSendTO();
		t.dataType=DataType.Item;
		t.clz=Clz.IMSendTO;
		t.token=jsonObject.optString("token","");
		t.resultCode=(short) jsonObject.optInt("resultCode", -1);
		return t;
	}
	
}
