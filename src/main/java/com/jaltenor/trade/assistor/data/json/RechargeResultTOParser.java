/*
 * Maps a recharge response object onto a RechargeResultTO, copying its result code, token and
 * message; absent keys give -1 or empty strings rather than an exception.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.to.RechargeResultTO;

import org.json.JSONObject;

/**
 * 充值TOParser
 */
public class RechargeResultTOParser implements JsonParser<RechargeResultTO> {

    @Override
    public String getDataType() {
        return Clz.RechargeResultTO.name();
    }

    @Override
    public RechargeResultTO parseObject(JSONObject o) throws ParserException {
        RechargeResultTO t = new RechargeResultTO();
        t.clz = Clz.RechargeResultTO;
        // The short cast truncates larger codes: 70000 reads as 4464.
        t.resultCode = (short) o.optInt("resultCode", -1);
        t.token = o.optString("token", "");
        t.resultMsg = o.optString("resultMsg", "");
        return t;
    }
}
