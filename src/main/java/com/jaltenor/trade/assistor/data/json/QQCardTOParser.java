/*
 * Turns a card price response into a QQCardTO. The token, result code and notice are copied from
 * the top level, then each object in the "facePrices" array becomes a FacePriceDetialTO through
 * parseFacePriceDetialTO. Missing keys fall back to defaults instead of throwing.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.FacePriceDetialTO;
import com.jaltenor.trade.assistor.data.to.QQCardTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QQCardTOParser implements JsonParser<QQCardTO> {

    @Override
    public String getDataType() {
        return Clz.QQCardTO.name();
    }

    @Override
    public QQCardTO parseObject(JSONObject o) throws ParserException {
        QQCardTO to = new QQCardTO();
        to.clz = Clz.QQCardTO;
        to.token = o.optString("token", "");
        // optInt gives -1 when "resultCode" is absent or not numeric; the short cast keeps only
        // the low 16 bits, so 70000 would become 4464.
        to.resultCode = (short) o.optInt("resultCode", -1);
        to.notice = o.optString("notice");
        to.dataType = DataType.Dir;
        // The list is created before the array is read, so callers get an empty list rather than
        // null when "facePrices" is missing.
        to.facePrices = new ArrayList<FacePriceDetialTO>();
        JSONArray jsonArray = o.optJSONArray("facePrices");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                FacePriceDetialTO sdl =  new FacePriceDetialTO();
                JSONObject j = jsonArray.optJSONObject(i);
                // A null here means the element was not a JSON object; it is dropped, so [{...},
                // 5, {...}] yields two face prices.
                if(j !=null) {
                    sdl = parseFacePriceDetialTO(j);
                    to.facePrices.add(sdl);
                }
            }
        }
        return to;
    }
    
    private FacePriceDetialTO  parseFacePriceDetialTO(JSONObject j) {
        FacePriceDetialTO fpd = new FacePriceDetialTO();
        fpd.dataType = DataType.Item;
        fpd.facePrice = j.optString("facePrice", "");
        fpd.realPrice = j.optString("realPrice", "");
        fpd.repositoryId =  j.optString("repositoryId", "");
        return fpd;
        
    }

}
