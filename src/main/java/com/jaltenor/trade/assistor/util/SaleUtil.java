/*
 * Starts the "sell an item" flow for a game. It fetches the game's goods categories from the
 * server and routes the user based on the reply. Categories present: the trading options screen,
 * after MemberFastModifyUtil's safety check. No categories: the game's item page with a toast.
 * Otherwise it shows an error toast. The singleton keeps the context from the latest toSale call,
 * and the response callback uses it.
 */
package com.jaltenor.trade.assistor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.model.DetailModel;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.GameItemActvity;
import com.jaltenor.trade.assistor.ui.TradingOptionsActivity2;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleUtil {
    private static SaleUtil mInstance;
    /**
     * Read when the response arrives, not when the request is made, so it belongs to whichever
     * toSale call ran last.
     */
    private Context         mContext;

    private SaleUtil() {
    }

    public static SaleUtil getInstance() {
        if (mInstance == null) {
            mInstance = new SaleUtil();
        }
        return mInstance;
    }

    /**
     * close finishes the calling screen after routing, which requires context to be an Activity.
     */
    public void toSale(Context context, String id, String name, boolean close) {
        mContext = context;
        checkShellData(id, name, close);

    }


    private void checkShellData(final String id, final String name, final boolean close) {
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get()
                .getRequestQueue(), UriHelper.getGoodsCategory(id), JaltenorApp.get().getApiContext(),
                null);
        // The result is handled in onSucess4JSONObject, which also receives the server's result
        // code and message. onSuccess is left empty.
        DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {
            @Override
            public void onSuccess(JSONObject t) {

            }

            @Override
            public void onSucess4JSONObject(JSONObject t, int resultCode, String resultMsg) {
                // Only code 200 routes anywhere. Other codes fall through to the error toast.
                if (resultCode == 200) {
                    Intent intent = new Intent();
                    JSONArray gameArray = t.optJSONArray("goodsCategories");
                    if (gameArray != null && gameArray.length() > 0) {
                        intent.putExtra("gameName", name);
                        intent.putExtra("gameId", id);
                        intent.putExtra("KEY_INTENT_WHICH_ACTIVITY",
                                "TRADING_OPTIONS_ACTVITY");
                        intent.putExtra("gameJsonArray", gameArray.toString());
                        intent.setClass(mContext, TradingOptionsActivity2.class);
                        MemberFastModifyUtil.getInstance().safetyVerification(mContext, "出售商品",
                                intent, null);
                    } else {
                        // Integer.valueOf throws NumberFormatException when id is not a decimal
                        // integer. This screen gets gameId as an Integer, unlike the String extra
                        // used above.
                        intent.putExtra("gameId", Integer.valueOf(id));
                        intent.putExtra("title", name);
                        intent.setClass(mContext, GameItemActvity.class);
                        Toast.makeText(mContext, "该游戏暂时不能出售商品", Toast.LENGTH_SHORT).show();
                        mContext.startActivity(intent);
                    }
                    // Runs after both branches have started their next step.
                    if (close) {
                        ((Activity) mContext).finish();
                    }
                } else {
                    // The server message is used when present; otherwise a fixed network-error
                    // text is shown.
                    String msg = TextUtils.isEmpty(resultMsg) ? "网络错误" : resultMsg;
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
