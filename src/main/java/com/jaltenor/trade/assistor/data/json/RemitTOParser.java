/*
 * Reads a bank remittance record from one JSON object into a RemitTO marked as a single Item,
 * taking every string field with an empty-string fallback.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.RemitTO;

import org.json.JSONObject;

/**
 * 银行汇款info Parser
 */
public class RemitTOParser implements JsonParser<RemitTO> {

    @Override
    public String getDataType() {
        return Clz.RemitTO.name();
    }

    @Override
    public RemitTO parseObject(JSONObject o) throws ParserException {
        RemitTO t = new RemitTO();
        t.dataType = DataType.Item;
        t.clz = Clz.LoginTO;
        // A missing or non-numeric code gives -1 after the cast to short.
        t.resultCode = (short) o.optInt("resultCode", -1);
        t.token = o.optString("token", "");
        t.bankName = o.optString("bankName", "");
        // The amount is kept as a string, so a JSON number 100.5 arrives as "100.5"; any numeric
        // handling is left to the caller.
        t.money = o.optString("money", "");
        t.status = o.optString("status", "");
        t.remitBank = o.optString("remitBank", "");
        t.remitBankOfDeposit = o.optString("remitBankOfDeposit", "");
        t.remitAccountNo = o.optString("remitAccountNo", "");
        t.remitAccountName = o.optString("remitAccountName", "");
        return t;
    }


}
