/*
 * Reads app upgrade details into an UpgradeTO marked as a single Item: message text, force flag,
 * download address, and version name and code, each with a default when absent.
 */
package com.jaltenor.trade.assistor.data.json;

import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.exception.ParserException;
import com.jaltenor.trade.assistor.data.Clz;
import com.jaltenor.trade.assistor.data.DataType;
import com.jaltenor.trade.assistor.data.to.UpgradeTO;

import org.json.JSONObject;

public class UpgradeTOParser implements JsonParser<UpgradeTO> {

    @Override
    public String getDataType() {
        return Clz.UpgradeTO.name();
    }

    @Override
    public UpgradeTO parseObject(JSONObject o) throws ParserException {
        UpgradeTO to = new UpgradeTO();
        to.clz = Clz.UpgradeTO;
        to.dataType = DataType.Item;
        to.info = o.optString("info", "");
        // The flag comes from the key "isForceUpdate" and is -1 when that key is missing or not
        // numeric.
        to.isForceUpgrade = (short) o.optInt("isForceUpdate", -1);
        to.upgradeUrl = o.optString("upgradeUrl", "");
        to.versionName = o.optString("versionName", "");
        to.versionCode = o.optInt("versionCode", -1);
        return to;
    }


}
