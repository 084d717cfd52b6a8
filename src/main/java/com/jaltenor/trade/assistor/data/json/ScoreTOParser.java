/*
 * Parses a score history response. The header fields go into a ScoreTO, and each object in the
 * "list" array becomes a ScoreDetialTO through parseScoreDetialTO. Only the detail list is
 * returned, so the caller does not see the token or result code.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.ScoreDetialTO;
import com.jaltenor.trade.assistor.data.to.ScoreTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreTOParser implements JsonParser<List<ScoreDetialTO>> {

    @Override
    public String getDataType() {
        return Clz.ScoreTO.name();
    }

    @Override
    public List<ScoreDetialTO> parseObject(JSONObject o) throws ParserException {
        ScoreTO to = new ScoreTO();
        to.clz = Clz.ScoreTO;
        to.dataType = DataType.Dir;
        to.resultCode = (short) o.optInt("resultCode", -1);
        to.token = o.optString("token", "");
        // Created up front so that a missing or non-array "list" yields an empty list rather than
        // null.
        to.scoreDetialList = new ArrayList<ScoreDetialTO>();
        JSONArray jsonArray = o.optJSONArray("list");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                ScoreDetialTO sdl =  new ScoreDetialTO();
                JSONObject j = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // JSON array.
                if(j !=null) {
                    sdl = parseScoreDetialTO(j);
                    to.scoreDetialList.add(sdl);
                }
            }
        }
        return to.scoreDetialList;
    }
    
    private ScoreDetialTO  parseScoreDetialTO(JSONObject j) {
        ScoreDetialTO sdl = new ScoreDetialTO();
        sdl.dataType = DataType.Item;
        sdl.createdDate = j.optString("createdDate", "");
        sdl.content = j.optString("content", "");
        // -1 marks an entry whose id is missing or not numeric.
        sdl.id = j.optLong("id", -1);
        return sdl;
        
    }

}
