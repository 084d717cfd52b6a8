/*
 * Parses a withdrawal-account response into a WithdrawAccountTO. The token and result code are
 * copied, then each object in the "list" array is turned by parseBankInfoTO into a
 * WithdrawAccountInfoTO and appended in array order. The whole TO is returned, so callers get both
 * the header fields and the accounts.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.WithdrawAccountInfoTO;
import com.jaltenor.trade.assistor.data.to.WithdrawAccountTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawAccountTOParser implements JsonParser<WithdrawAccountTO> {

    @Override
    public String getDataType() {
        return Clz.WithdrawAccountTO.name();
    }

    @Override
    public WithdrawAccountTO parseObject(JSONObject o) throws ParserException {
        WithdrawAccountTO to = new WithdrawAccountTO();
        to.clz = Clz.WithdrawAccountTO;
        to.dataType = DataType.Dir;
        to.resultCode = (short) o.optInt("resultCode", -1);
        to.token = o.optString("token", "");
        // Assigned before the array is read, so accounts is never null, even when "list" is
        // missing.
        to.accounts = new ArrayList<WithdrawAccountInfoTO>();
        JSONArray jsonArray = o.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                WithdrawAccountInfoTO sdl =  new WithdrawAccountInfoTO();
                JSONObject j = jsonArray.optJSONObject(i);
                // Elements that are not objects are dropped, so accounts may be shorter than the
                // array.
                if (j != null) {
                    sdl = parseBankInfoTO(j);
                    to.accounts.add(sdl);
                }
            }
        }
        return to;
    }
    
    private WithdrawAccountInfoTO  parseBankInfoTO(JSONObject j) {
        WithdrawAccountInfoTO sdl = new WithdrawAccountInfoTO();
        sdl.dataType = DataType.Item;
        sdl.type =  j.optString("type", "");
        sdl.bankName =  j.optString("bankName", "");
        sdl.account = j.optString("account", "");
        sdl.feeNotice =  j.optString("feeNotice", "");
        // -1 marks an account whose id is missing or not numeric.
        sdl.id = j.optInt("id", -1);
        return sdl;
   
    }

}
