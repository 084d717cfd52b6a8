/*
 * Builds a ServerListTO from a response whose "server" array lists entries; each object there
 * becomes a GameListDetialTO holding an id, a title and a capital, through parseGameListDetialTO.
 * Only the result code is read from the top level; no token is taken.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.GameListDetialTO;
import com.jaltenor.trade.assistor.data.to.ServerListTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerListTOParser implements JsonParser<ServerListTO> {

    @Override
    public String getDataType() {
        return Clz.ServerListTO.name();
    }

    @Override
    public ServerListTO parseObject(JSONObject o) throws ParserException {
        ServerListTO to = new ServerListTO();
        to.clz = Clz.ServerListTO;
        to.resultCode = (short) o.optInt("resultCode", -1);
        to.dataType = DataType.Dir;
	    // Initialised before reading, so the list is empty rather than null when "server" is
	    // missing.
	    to.server = new ArrayList<GameListDetialTO>();
        JSONArray jsonArray = o.optJSONArray("server");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                GameListDetialTO sdl =  new GameListDetialTO();
                JSONObject j = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, and the rest keep their array order.
                if (j != null) {
                    sdl = parseGameListDetialTO(j);
                    to.server.add(sdl);
                }
            }
        }
        return to;
    }

    private GameListDetialTO parseGameListDetialTO(JSONObject j) {
        GameListDetialTO gld = new GameListDetialTO();
        gld.dataType = DataType.Item;
        // -1 stands for a missing or non-numeric id.
        gld.id = j.optInt("id", -1);
        gld.title =  j.optString("title", "");
        gld.capital =  j.optString("capital", "");
        return gld;
    }


}
