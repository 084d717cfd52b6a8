/*
 * Turns a selling-info response into a list. Each object in the "items" array is mapped by
 * parseSellingInfo to a SellingInfoListTO. The SellingListTO that receives the token and result
 * code only holds the list and is not returned.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.SellingInfoListTO;
import com.jaltenor.trade.assistor.data.to.SellingListTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellingInfoListTOParser implements JsonParser<List<SellingInfoListTO>> {

    @Override
    public String getDataType() {
        return Clz.SellingListTO.name();
    }

    @Override
    public List<SellingInfoListTO> parseObject(JSONObject o)
            throws ParserException {
        SellingListTO to = new SellingListTO();
        to.dataType = DataType.Dir;
        to.token = o.optString("token", "");
        to.resultCode = (short) o.optInt("resultCode", -1);
        // An empty list, not null, is returned when "items" is absent or is not an array.
        to.sellingInfoListTo = new ArrayList<SellingInfoListTO>();
        JSONArray jsonArray = o.optJSONArray("items");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SellingInfoListTO sellingInfoListTO =  new SellingInfoListTO();
                JSONObject item = jsonArray.optJSONObject(i);
                // A null here means the element was not a JSON object; it is left out, so three
                // elements of which one is a number yield two results.
                if(item!=null) {
                    sellingInfoListTO = parseSellingInfo(item);
                    to.sellingInfoListTo.add(sellingInfoListTO);
                }
                
            }
        }
        
        
        return to.sellingInfoListTo;
    }

    private SellingInfoListTO parseSellingInfo(JSONObject o) {
        SellingInfoListTO t = new SellingInfoListTO();
        t.dataType = DataType.Item;
        // A missing id defaults to 0 here, while the status and text fields default to empty
        // strings.
        t.id = o.optLong("id", 0);
        t.name = o.optString("name", "");
        t.type =  o.optString("type", "");
        t.token = o.optString("token", "");
        t.status = o.optString("status", "") ;
        // Each item's code is read from the lowercase key "resultcode" and is -1 when that key is
        // absent.
        t.resultCode = (short) o.optInt("resultcode", -1);
        return t;
    }


}
