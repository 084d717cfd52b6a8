/*
 * Copies a transfer response's result code, token and message into a TransferResultTO, using -1 or
 * empty strings for absent keys so parsing does not throw on a partial object.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.to.TransferResultTO;

import org.json.JSONObject;

/**
 * 转账TOParser
 */
public class TransferResultTOParser implements JsonParser<TransferResultTO> {

    @Override
    public String getDataType() {
        return Clz.TransferResultTO.name();
    }

    @Override
    public TransferResultTO parseObject(JSONObject o) throws ParserException {
        TransferResultTO t = new TransferResultTO();
        t.clz = Clz.TransferResultTO;
        // Codes outside the short range wrap around: 32768 becomes -32768.
        t.resultCode = (short) o.optInt("resultCode", -1);
        t.token = o.optString("token", "");
        t.resultMsg = o.optString("resultMsg", "");
        return t;
    }


}
