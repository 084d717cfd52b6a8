/*
 * Builds the Android Uri objects, plus two absolute URL strings, that the app's network layer uses
 * to reach its server. Most methods parse a relative path such as "member/login" and may append
 * query parameters with Uri.Builder. A few start from Api.DANGLE_BASE_URI instead. Many attach the
 * session token from getToken, which reads JaltenorApp.token first and then the preference store
 * held in a static field. The methods keep no state of their own between calls, so each result
 * depends only on its arguments and the token at the moment of the call. queryWithoutToken masks
 * that token before some of the queries are logged, and getNextOffsetUri advances a paged request
 * by one page.
 */
package com.jaltenor.trade.assistor.net;

import android.net.Uri;

import com.dorrevik.android.base.util.UriUtils;
import com.jaltenor.trade.assistor.JaltenorApp;
import com.jaltenor.trade.assistor.data.api.Api;
import com.jaltenor.trade.assistor.data.to.ShopGameOrder;
import com.jaltenor.trade.assistor.util.BaiduUtils;
import com.jaltenor.trade.assistor.util.Logger;
import com.jaltenor.trade.assistor.util.PreferenceUtil;
import com.jaltenor.trade.assistor.util.TextUtils;
import com.jaltenor.trade.assistor.util.Utils;

/**
 * Initialised once, when the class loads, so JaltenorApp.get() must already return a live
 * application context before any method here is first called.
 */
public class UriHelper {
    /**
     * Shared by every token lookup. getToken reads it only when JaltenorApp.token is null.
     */
    static PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(JaltenorApp.get().getContext());
    /**
     * Only getShoppingUri reads this prefix and NEGOTIATE. The act value and the rest of the query
     * are appended to them as raw text.
     */
    static final String SHOPPING = Api.at("https://jaltenor.com/xhtml/ocs.jx?act=");
    static final String NEGOTIATE = Api.at("https://jaltenor.com/xhtml/bcs.jx?act=");

    /**
     * Relative path only, with no scheme, host or token. Any credentials for this request are not
     * part of the Uri.
     */
    public static Uri getLoginUri() {
        return Uri.parse("member/login");
    }

    /**
     * Built on Api.DANGLE_BASE_URI, so the result is absolute: "adv" and "login" are added as path
     * segments after the base path.
     */
    public static Uri getAdvLoginUri() {
        final Uri.Builder builder = Api.DANGLE_BASE_URI.buildUpon();
        builder.appendPath("adv");
        builder.appendPath("login");
        return builder.build();
    }

    // 广告
    public static Uri getAdvUri(int pa, int wa) {
        // pa and wa are written as decimal strings. For example, pa=3 and wa=1 give the query
        // pa=3&wa=1 under the base path plus adv/index.
        final Uri.Builder builder = Api.DANGLE_BASE_URI.buildUpon();
        builder.appendPath("adv");
        builder.appendPath("index");

        builder.appendQueryParameter("pa", String.valueOf(pa));
        builder.appendQueryParameter("wa", String.valueOf(wa));
        return builder.build();
    }

    /**
     * 广告接口
     */
    public static Uri getAdvUri() {
        // Asks for the fixed types list "0,3" and sends no token.
        final Uri.Builder builder = Api.DANGLE_BASE_URI.buildUpon();
        builder.appendPath("adv");
        builder.appendPath("indexTab");

        builder.appendQueryParameter("types", "0,3");
        // Each build() call makes a new Uri from the same builder state, so building for the log
        // lines does not change the returned value.
        Logger.w("参数", builder.build().getQuery());
        Logger.w("参数2", builder.build().getPath());
        return builder.build();
    }


    /**
     * 获取更新信息
     */
    public static Uri getUpgradeUri() {
        // Sends the running app's version code and package name, both taken from JaltenorApp when
        // the method is called, so the server can compare them against its newest release.
        final Uri.Builder builder = Api.DANGLE_BASE_URI.buildUpon();
        builder.appendPath("upgrade-info");
        builder.appendQueryParameter("versionCode", String.valueOf(JaltenorApp.get().getApiContext().getVersionCode()));
        builder.appendQueryParameter("pack", JaltenorApp.get().getPackageName());
        Logger.w("dddddddddd", builder.build().getQuery());
        return builder.build();
    }


    public static Uri getLogoutUri() {
        // Unlike the plain login path, logout carries the token so the server knows which session
        // to end.
        Uri.Builder builder = Uri.parse("member/logout").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();

    }

    public static Uri getMessageNewCntUri() {
        Uri.Builder builder = Uri.parse("message/new").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    /**
     * Offset paging: pos is the index of the first message and cnt the page size. getNextOffsetUri
     * can advance a Uri built here.
     */
    public static Uri getMessageInboxUriByPos(int cnt, int pos) {
        Uri.Builder builder = Uri.parse("message/inbox").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));

        return builder.build();
    }

    /**
     * Cursor paging: lastId marks where the previous page ended, and no pos is sent.
     */
    public static Uri getMessageInboxUriByLastId(int cnt, int lastId) {
        Uri.Builder builder = Uri.parse("message/inbox").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("lastId", String.valueOf(lastId));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        return builder.build();
    }

    /**
     * Sends both cursor and offset, in the order lastId, cnt, pos.
     */
    public static Uri getMessageInboxUri(int lastId, int cnt, int pos) {
        Uri.Builder builder = Uri.parse("message/inbox").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("lastId", String.valueOf(lastId));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }


    /**
     * ids is passed through as one parameter value, so a list of several ids has to be joined by
     * the caller in whatever form the server expects.
     */
    public static Uri getMessageDeleteUri(String ids) {
        Uri.Builder builder = Uri.parse("message/delete").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("ids", ids);
        return builder.build();
    }

    public static Uri getMessageReadUri(String ids) {
        Uri.Builder builder = Uri.parse("message/set-read").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("ids", ids);
        return builder.build();
    }

    public static Uri getIMNewUri() {
        Uri.Builder builder = Uri.parse("im/new").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getIMRecipientsUri() {
        Uri.Builder builder = Uri.parse("im/recipients").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getIMSessionKeyUri(String sessionKey) {
        // sessionKey is joined into the path text rather than appended as an encoded segment. A
        // "/" inside it therefore produces extra path segments, and "?" or "#" would start a query
        // or fragment.
        Uri.Builder builder = Uri.parse("im/" + sessionKey).buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getIMSendUri() {
        return Uri.parse("im/send");
    }

    public static Uri getAddIDCardPicUri() {
        return Uri.parse("member/addIDCardPic");
    }

    public static Uri getIMHistoryUri(String sessionKey, long lastId) {
        // Same path joining as getIMSessionKeyUri. lastId is a long here, unlike the int cursors
        // used for the message inbox.
        Uri.Builder builder = Uri.parse("im/history/" + sessionKey).buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("lastId", String.valueOf(lastId));
        return builder.build();
    }

    public static Uri getUpLoadUri() {
        return null;
    }

    public static Uri getNextOffsetUri(Uri currentPageUri) {
        // The next page starts where the current one ends. For example, pos=40 with cnt=20 yields
        // a copy of the Uri with pos=60 and every other parameter unchanged.
        final int currentPos = UriUtils.getIntParam(currentPageUri, "pos");
        final int cnt = UriUtils.getIntParam(currentPageUri, "cnt");
        // Only pos is rewritten, so the page size and any filters of the current request carry
        // over to the next one.
        return UriUtils.replaceQueryParameter(currentPageUri, "pos", String.valueOf(currentPos + cnt));
    }

    public static String getToken() {
        // The in-memory token wins when it is set. Otherwise the stored TOKEN preference is used,
        // with "" as its default, and that empty value may then be appended as a token parameter.
        return JaltenorApp.token != null ? JaltenorApp.token : preferenceUtil.getString("TOKEN", "");
    }

    // 日志中不输出token
    private static String queryWithoutToken(Uri uri) {
        // Reads the token again rather than taking it from the Uri, so it masks whatever token is
        // current at log time.
        String token = getToken();
        String query = uri.getQuery();
        // An empty token has to be skipped: String.replace with an empty target would insert "***"
        // between every character of the query.
        if (query == null || token == null || token.length() == 0) {
            return query;
        }
        // Replaces every occurrence of the token text in the decoded query. For example,
        // "token=ab12&cnt=20" with token "ab12" becomes "token=***&cnt=20".
        return query.replace(token, "***");
    }

    public static Uri getSendCheckCodeUri() {
        return Uri.parse("sms/sendCheckCode");
    }

    public static Uri getTransferUri() {
        return Uri.parse("account/transfer");
    }

    public static Uri getRechargeCardUri() {
        return Uri.parse("recharge/card");
    }

    public static Uri getBankRemitUri() {
        return Uri.parse("recharge/remit");
    }

    public static Uri getSendRemitInfoUri() {
        return Uri.parse("sms/sendRemitInfo");
    }

    public static Uri getCancleBankRemitUri() {
        return Uri.parse("recharge/cancelRemit");
    }

    public static Uri getWithdrawUri() {
        return Uri.parse("account/withdraw");
    }

    public static Uri getToWithdrawUri() {
        return Uri.parse("account/toWithdraw");
    }

    public static Uri getaddWithdrawAccountUri() {
        return Uri.parse("account/addWithdrawAccount");
    }

    public static Uri getRemittanceSlipUri() {
        return Uri.parse("recharge/remittanceSlip");
    }

    public static Uri getBindPhoneUri() {
        return Uri.parse("member/bindPhone");
    }

    public static Uri getBindDeviceId() {
        return Uri.parse("member/bindDeviceId");
    }

    public static Uri checkRegistSmsCheckCode() {
        return Uri.parse("member/checkRegistPhoneNum");
    }

    public static Uri getSetAddressUri() {
        return Uri.parse("member/setAddress");
    }

    public static Uri getAccountOverviewUri() {
        // Before logging, the query is passed through queryWithoutToken, while the path is logged
        // as it stands.
        final Uri.Builder builder = Uri.parse("account/my").buildUpon();
        builder.appendQueryParameter("token", getToken());

        Logger.w("参数", queryWithoutToken(builder.build()));
        Logger.w("参数2", builder.build().getPath());
        return builder.build();
    }


    public static Uri getCreditInfoUri(String type) {
        // type is appended even when null or empty, since no check is made before the call.
        final Uri.Builder builder = Uri.parse("account/creditInfo").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("type", type);
        return builder.build();
    }

    public static Uri getDeleteAddressUri() {
        final Uri.Builder builder = Uri.parse("member/deleteAddress").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getToCardUri() {
        final Uri.Builder builder = Uri.parse("recharge/toCard").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getCancelWithdrawUri() {
        final Uri.Builder builder = Uri.parse("account/cancelWithdraw").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getToAliPayUri() {
        final Uri.Builder builder = Uri.parse("recharge/toAlipay").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getdeleteWithdrawAccountUri(String id) {
        final Uri.Builder builder = Uri.parse("account/deleteWithdrawAccount").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("id", id);
        return builder.build();
    }

    public static Uri getBalanceInfoUri(String id) {
        final Uri.Builder builder = Uri.parse("account/balance").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("withdrawId", id);
        Logger.w("参数", queryWithoutToken(builder.build()));
        return builder.build();
    }

    public static Uri getToBankRemitUri() {
        final Uri.Builder builder = Uri.parse("recharge/toRemit").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getWithdrawAccountUri() {
        final Uri.Builder builder = Uri.parse("account/getWithdrawAccount").buildUpon();
        builder.appendQueryParameter("token", getToken());
        Logger.e("uri", queryWithoutToken(builder.build()));
        return builder.build();
    }

    public static Uri getBanksInfoUri() {
        final Uri.Builder builder = Uri.parse("recharge/banksInfo").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getMemberMyUri() {
        // Same path as getMemberUri, which omits the clz parameter and logs its query with the
        // token masked.
        final Uri.Builder builder = Uri.parse("member/my").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("clz", "MemberTO"); // the profile reads member/my as MemberTO, the other callers as MemberInfoTO
        return builder.build();
    }

    public static Uri getAddressUri() {
        final Uri.Builder builder = Uri.parse("member/getAddress").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getToTransferUri() {
        final Uri.Builder builder = Uri.parse("account/toTransfer").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getRemittanceUri() {
        final Uri.Builder builder = Uri.parse("recharge/getRemittanceSlip").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getScoreHistoryUri(long lastId, int pos) {
        // The page size is fixed at 20 here. lastId and pos are both sent, so the request can be
        // paged by cursor and by offset at once.
        final Uri.Builder builder1 = Uri.parse("account/scoreHistory").buildUpon();
        builder1.appendQueryParameter("token", getToken());
        builder1.appendQueryParameter("cnt", String.valueOf(20));
        builder1.appendQueryParameter("lastId", (String.valueOf(lastId)));
        builder1.appendQueryParameter("pos", String.valueOf(pos));
        return builder1.build();
    }

    public static Uri getScoreHistoryUri(int pos) {
        // Same as the overload above but with no lastId, for requests that only page by offset,
        // such as a first load.
        final Uri.Builder builder1 = Uri.parse("account/scoreHistory").buildUpon();
        builder1.appendQueryParameter("token", getToken());
        builder1.appendQueryParameter("cnt", String.valueOf(20));
        builder1.appendQueryParameter("pos", String.valueOf(pos));
        return builder1.build();
    }

    public static Uri getShopGameItemUri(String gameId, int pos, ShopGameOrder order) {
        // A null filter is replaced by a fresh ShopGameOrder, so the checks below can call its
        // getters without a null test.
        if (order == null) {
            order = new ShopGameOrder();
        }

        // gameId is joined into the path text, so it is used exactly as given, like the sessionKey
        // in the IM paths.
        final Uri.Builder builder = Uri.parse("shop/game/" + gameId).buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(20));
        builder.appendQueryParameter("pos", String.valueOf(pos));

        // Each filter is appended only when TextUtils.isNotEmpty accepts it, in the fixed order
        // serverId, typeId, isRepay, minPrice, maxPrice, key, order. Unset filters leave no empty
        // parameters behind.
        if (TextUtils.isNotEmpty(order.getServerId())) {
            builder.appendQueryParameter("serverId", order.getServerId());
        }

        if (TextUtils.isNotEmpty(order.getTypeId())) {
            builder.appendQueryParameter("typeId", order.getTypeId());
        }

        if (TextUtils.isNotEmpty(order.getIsRepay())) {
            builder.appendQueryParameter("isRepay", order.getIsRepay());
        }

        if (TextUtils.isNotEmpty(order.getMinPrice())) {
            builder.appendQueryParameter("minPrice", order.getMinPrice());
        }

        if (TextUtils.isNotEmpty(order.getMaxPrice())) {
            builder.appendQueryParameter("maxPrice", order.getMaxPrice());
        }

        if (TextUtils.isNotEmpty(order.getKey())) {
            builder.appendQueryParameter("key", order.getKey());
        }

        if (TextUtils.isNotEmpty(order.getOrder())) {
            builder.appendQueryParameter("order", order.getOrder());
        }

        Logger.e("url", queryWithoutToken(builder.build()));
        Logger.e("url", builder.build().getPath());
        return builder.build();
    }


    public static Uri getbalanceHistoryUri(long lastId, String type, int pos) {
        // Fixed page size of 20, with cursor and offset both sent. type is passed through
        // unchecked.
        final Uri.Builder builder1 = Uri.parse("account/balanceHistory").buildUpon();
        builder1.appendQueryParameter("token", getToken());
        builder1.appendQueryParameter("cnt", String.valueOf(20));
        builder1.appendQueryParameter("lastId", (String.valueOf(lastId)));
        builder1.appendQueryParameter("type", type);
        builder1.appendQueryParameter("pos", String.valueOf(pos));
        return builder1.build();
    }

    public static Uri getbalanceHistoryUri(String type, int pos) {
        // Offset-only variant of the balance history request, with no lastId.
        final Uri.Builder builder1 = Uri.parse("account/balanceHistory").buildUpon();
        builder1.appendQueryParameter("token", getToken());
        builder1.appendQueryParameter("cnt", String.valueOf(20));
        builder1.appendQueryParameter("type", type);
        builder1.appendQueryParameter("pos", String.valueOf(pos));
        return builder1.build();
    }

    public static Uri getRegisterUri() {
        return Uri.parse("member/registWithPhoneNum");

    }

    public static Uri getRegisterVerificationCodeUri(String deviceId) {
        // Keyed by the device id in the d parameter, with no token, since it serves the
        // registration screens that come before login.
        final Uri.Builder builder = Uri.parse("binary/imagecode").buildUpon();
        builder.appendQueryParameter("d", deviceId);
        return builder.build();
    }

    public static Uri getRegisterNameIsExistUri() {
        return Uri.parse("member/nameIsExist");
    }

    /**
     * 回收 充值手机
     */
    public static Uri getMobileFeeSellDenominationUri() {
        final Uri.Builder builder = Uri.parse("buy/toMobileFee").buildUpon();
        // Token-optional: the parameter is added only when getToken returns a non-empty value, so
        // a caller who is not logged in gets the bare path. getBuyToCardUri, getQQCardSellUri and
        // getGiftSellUri follow the same rule.
        if (TextUtils.isNotEmpty(getToken())) {
            builder.appendQueryParameter("token", getToken());
        }
        return builder.build();
    }

    public static Uri getMobileFeeSellSumbitUri() {
        return Uri.parse("buy/mobileFee");
    }

    /**
     * 游戏点卡
     */
    public static Uri getBuyToCardUri() {
        final Uri.Builder builder = Uri.parse("buy/toCard").buildUpon();
        if (TextUtils.isNotEmpty(getToken())) {
            builder.appendQueryParameter("token", getToken());
        }
        return builder.build();
    }

    /**
     * 充值游戏界面
     */
    public static Uri getBuyCardUri() {
        return Uri.parse("buy/card");
    }

    /**
     * QQ卡
     */
    public static Uri getQQCardSellUri() {
        final Uri.Builder builder = Uri.parse("buy/toQqCard").buildUpon();
        if (TextUtils.isNotEmpty(getToken())) {
            builder.appendQueryParameter("token", getToken());
        }
        return builder.build();
    }



    public static Uri getQQCardSellSumbitUri() {
        return Uri.parse("buy/qqCard");
    }

    /**
     * 回收 礼品卡
     */
    public static Uri getGiftSellUri(int cnt, int pos) {
        // Uses the optional-token rule, then always appends the caller's cnt and pos for offset
        // paging.
        final Uri.Builder builder = Uri.parse("buy/toGift").buildUpon();
        if (TextUtils.isNotEmpty(getToken())) {
            builder.appendQueryParameter("token", getToken());
        }
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    /**
     * 回收 礼品卡
     */
    public static Uri getGiftSellBuyUri() {
        return Uri.parse("buy/gift");
    }

    /**
     * 游戏列表
     */
    public static Uri getShopGameUri() {
        final Uri.Builder builder = Uri.parse("shop/game").buildUpon();
        builder.appendQueryParameter("token", getToken());
        Logger.w("参数", queryWithoutToken(builder.build()));
        Logger.w("参数2", builder.build().getPath());
        return builder.build();
    }

    /**
     * 拥有游戏客户端列表
     */
    public static Uri getShopGamehasAppUri() {
        return Uri.parse("/shop/game?hasApp=true");
    }

    /**
     * 服务器列表
     */
    public static Uri getShopGameServerUri(String gameId) {
        // gameId becomes the middle path segment, for example shop/game/12/server with the token
        // as its only query parameter.
        final Uri.Builder builder = Uri.parse("shop/game/" + gameId + "/server").buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    /*
     * 类别列表
     * @param gameId:游戏id
     *  根据游戏ID获取的类别列表
     * */
    public static Uri getShopGameTypeUri(String gameId) {
        final Uri.Builder builder = Uri.parse("shop/game/" + gameId + "/type").buildUpon();
        builder.appendQueryParameter("token", getToken());
        Logger.w("参数", queryWithoutToken(builder.build()));
        Logger.w("参数2", builder.build().getPath());
        return builder.build();
    }

    public static Uri getShopGameItemInfoUri(String itemId) {
        final Uri.Builder builder = Uri.parse("shop/item/" + itemId).buildUpon();
        builder.appendQueryParameter("token", getToken());
        return builder.build();
    }

    public static Uri getMemberItemUri(int cnt, int pos) {
        final Uri.Builder builder = Uri.parse("ibox/item").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    public static Uri getShowCardUri() {
        return Uri.parse("ibox/showCard");
    }

    public static Uri getMemberFavorUri(int cnt, int pos) {
        final Uri.Builder builder = Uri.parse("ibox/favor").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    public static Uri getMemberFavordeleteUri() {
        return Uri.parse("ibox/delFavor");
    }


    public static Uri getMemberBargainsForBuyerUri(int cnt, int pos) {
        final Uri.Builder builder = Uri.parse("ibox/bargain").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    public static Uri getMemberBargainsForSaleUri(int cnt, int pos) {
        final Uri.Builder builder = Uri.parse("ibox/sellerBargain").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    public static Uri getMemberBargainsForSaleDealUri() {
        return Uri.parse("member/doBargain");
    }
    public static Uri getMemberCancelBargainsUri() {
        return Uri.parse("ibox/delBargain");
    }

    public static Uri getMemberSmsRemindBargainsUri() {
        return Uri.parse("sms/sendBargainInfo");
    }



    public static Uri getMemberCouponUri(int cnt, int pos) {
        final Uri.Builder builder = Uri.parse("ibox/coupon").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("pos", String.valueOf(pos));
        return builder.build();
    }

    public static Uri getFavorAddUri() {
        return Uri.parse("ibox/addFavor");
    }


    public static String getShoppingUri(boolean isBuy, String itemId, boolean isstock) {
        // Returns a plain String rather than a Uri. It is assembled from SHOPPING or NEGOTIATE,
        // the act value, the item id, the stock flag and the token, and none of these parts is
        // percent-encoded here.
        StringBuilder builder = new StringBuilder();
        String trpe;
        // A buy uses the checkvoucher act with the id key, and a negotiation uses the gobargain
        // act with the sgid key.
        if (isBuy) {
            trpe = "checkvoucher&id=";
        } else {
            trpe = "gobargain&sgid=";
        }

        String stock;
        // The stock flag becomes 1 or 0, and the dmbi key that follows is left open for the token.
        if (isstock) {
            stock = "1&dmbi=";
        } else {
            stock = "0&dmbi=";
        }


        // Example: isBuy=true, itemId "42", isstock=false gives SHOPPING +
        // "checkvoucher&id=42&isstock=0&dmbi=" + token.
        builder.append(isBuy ? SHOPPING : NEGOTIATE).append(trpe).append(itemId)
                .append("&isstock=").append(stock).append(getToken());

        return builder.toString();
    }

    /**
     * 动态搜索界面 名字获取
     *
     * @param keyword
     */

    public static Uri getSearchGameUri(String keyword) {
        // No token is sent with the search. The keyword is encoded by appendQueryParameter, and
        // the full query, keyword included, is logged unmasked.
        final Uri.Builder builder = Uri.parse("shop/search/game").buildUpon();
        builder.appendQueryParameter("keyword", keyword);
        Logger.e("参数", builder.build().getPath());
        Logger.e("参数", builder.build().getQuery());

        return builder.build();
    }

    public static Uri getMemberUri() {
        // Has no clz parameter, unlike getMemberMyUri, which requests the same path.
        final Uri.Builder builder = Uri.parse("member/my").buildUpon();
        builder.appendQueryParameter("token", getToken());
        Logger.e("参数", builder.build().getPath());
        Logger.e("参数", queryWithoutToken(builder.build()));
        return builder.build();

    }


    public static Uri getGoBuyUri(String itemId,int quantity,boolean isStock) {

        // Parameter order is itemId, then quantity when present, then token.
        Uri.Builder builder = Uri.parse("order/toBuy").buildUpon();
        builder.appendQueryParameter("itemId" ,itemId) ;
        // quantity is sent only for stock items. Otherwise the server receives just the item id.
        if(isStock){
            builder.appendQueryParameter("quantity" ,""+quantity) ;
        }
        builder.appendQueryParameter("token" ,getToken()) ;
        return builder.build() ;
    }



    public static Uri getOrderCouponUri(String itemId) {
        Uri.Builder builder = Uri.parse("order/coupon").buildUpon();
        builder.appendQueryParameter("itemId" ,itemId) ;
        builder.appendQueryParameter("token" ,getToken()) ;
        return builder.build() ;
    }

    public static Uri getContactInfoUri(String itemId,String checkCode) {
        Uri.Builder builder = Uri.parse("order/toSetContactInfo").buildUpon();
        builder.appendQueryParameter("itemId" ,itemId) ;
        // An empty or missing checkCode leaves out the parameter entirely, so no empty value is
        // sent.
        if (TextUtils.isNotEmpty(checkCode))
            builder.appendQueryParameter("checkCode" ,checkCode) ;
        builder.appendQueryParameter("token" ,getToken()) ;
        
        return builder.build() ;
    }

    public static Uri getOrderBuyUri() {
        return Uri.parse("order/buy") ;
    }

    public static Uri getOrderUri(String orderId) {
        String uri = "order/" + orderId;
        // orderId is joined into the path text, so for example "88" gives order/88 with the token
        // added as its query.
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("token" ,getToken()) ;
        return builder.build() ;

    }

    public static Uri getOrderAcceptDifferenceUri(String orderId) {
        // The path is joined from the order id with no query and no token. The order-action paths
        // below follow the same pattern with arbitrate and showItem.
        String uri = "order/" + orderId + "/acceptDifference";
        return Uri.parse(uri);

    }
    public static Uri getOrderArbitrateUri(String orderId) {
        String uri = "order/" + orderId + "/arbitrate";
        return Uri.parse(uri);

    }
    public static Uri getOrderShowItemUri(String orderId) {
        String uri = "order/" + orderId + "/showItem";
        return Uri.parse(uri);

    }
    public static Uri getOrderApproveUri() {
        return Uri.parse("order/approve") ;
    }
    public static Uri getSetInfoUri() {
        return Uri.parse("member/setInfo") ;
    }


    public static Uri getSetRealnameUri() {
        return Uri.parse("member/setRealname") ;
    }
    public static Uri getSetPayPwdByPhoneNumUri() {
        return Uri.parse("member/setPayPwd/byPhoneNum") ;
    }
    public static Uri getSetIdCardNoUri() {
        return Uri.parse("member/setIdCardNo") ;
    }
    public static Uri getSetCheckFamilyNameUri() {
        return Uri.parse("member/checkFamilyName") ;
    }


    public static Uri getOrdeIMmUri(String orderId) {
        // Lists the customer-service contacts tied to one order.
        String uri = "order/" + orderId + "/listCs";
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("token" ,getToken()) ;
        return builder.build() ;

    }


    public static Uri getChoiceOrdeIMmUri(String orderId,int IMid) {
        // IMid picks one entry, for example one returned by the listCs path, and is sent as the id
        // parameter next to the token.
        String uri = "order/" + orderId + "/cs";
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        builder.appendQueryParameter("id", ""+IMid) ;
        builder.appendQueryParameter("token" ,getToken()) ;
        return builder.build() ;
    }

    /***
     * @return 修改登录密码
     */
    public static Uri getSetLoginPwdUri() {
        return Uri.parse("member/setLoginPwd");
    }

    /**
     * @return 根据旧密码修改支付密码
     */
    public static Uri getSetPayPwdbyOldPwdUri() {
        return Uri.parse("member/setPayPwd/byOldPwd");
    }

    public static Uri getSetRealname() {
        return Uri.parse("member/setRealname");
    }

    //获取订单数据
    public static Uri getImOrdersUri() {
        Uri.Builder builder = Uri.parse("im/orders").buildUpon();
        builder.appendQueryParameter("token" ,getToken()) ;
        Logger.e("参数", builder.build().getPath());
        Logger.e("参数", queryWithoutToken(builder.build()));
        return builder.build();
    }

    /**
     * 动态详情界面 还价 购买
     */
    public static Uri getToBargainUri(String itemId) {
        Uri.Builder builder = Uri.parse("order/toBargain").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("itemId", itemId);
        return builder.build();
    }

    /***
     * 提交还价
     */
    public static Uri getOrderBargainUri() {
        return Uri.parse("order/bargain") ;
    }

    /**
     * 首页 为你推荐
     */
    public static Uri getFeaturedProdUri(String orderId, String itemId) {
        final Uri.Builder builder = Uri.parse("shop/itemRecommend").buildUpon();
        builder.appendQueryParameter("token", getToken());
        builder.appendQueryParameter("orderId", orderId);
        builder.appendQueryParameter("itemId", itemId);
        return builder.build();
    }
    //游戏推荐
    public static Uri getGameRecommendUri() {
        return Uri.parse("shop/gameRecommend");

    }

    /**
     * 设置界面 评论我们 评价提交接口
     */
    public static Uri getCommentEvaluateUri() {
        return Uri.parse("im/comment");

    }
    /**
     * 设置界面 亲给的建议 反馈提交接口
     */
    public static Uri getFeedBackUri() {
        return Uri.parse("im/feedback");

    }
/**
 *  找回密码
 */
    public static Uri getFindPasswordUri() {
        return Uri.parse("member/findPassword");
    }


    public static Uri getLastGamesPurchasedUri() {
        Uri.Builder builder2 = Uri.parse("shop/lastGamesPurchased").buildUpon();
        builder2.appendQueryParameter("token", getToken());
        return builder2.build();

    }
    /***
     * @return 获取手机验证码
     */
    public static Uri getToFindPasswordUri() {
        return Uri.parse("member/checkBindedNum");
    }


    //游戏区域
    public static Uri getGameAreaUri(String gameId,String pack) {
        // Both filters are optional: an empty gameId or pack is left out, and with neither set the
        // request is the bare path.
        Uri.Builder builder = Uri.parse("shop/gameArea").buildUpon();
        if (TextUtils.isNotEmpty(gameId))
            builder.appendQueryParameter("gameId", gameId);
        if (TextUtils.isNotEmpty(pack))
            builder.appendQueryParameter("pack", pack);

        return builder.build();

    }
    //游戏区域资讯
    public static Uri getAreaNewsUri(String gameId,String type) {
        Uri.Builder builder3 = Uri.parse("news/areaNews").buildUpon();
        // gameId and type are appended without checks, even when null or empty.
        builder3.appendQueryParameter("gameId", gameId);
        builder3.appendQueryParameter("type", type);

        return builder3.build();

    }
    public static Uri getAreaNewsInfoUri(String newsId) {

        String uri = "news/" + newsId;
        // A builder is created, but nothing is added before build(), so the result matches parsing
        // news/ followed by the id.
        Uri.Builder builder3 = Uri.parse(uri).buildUpon();

        return builder3.build();

    }
    public static Uri getCustomGameUri(String packname){
        Uri.Builder builder3 = Uri.parse("shop/customGame").buildUpon();
        builder3.appendQueryParameter("pack",packname);
        return builder3.build();

    }
    public static Uri getGoodsCategory(String gameId) {
        Uri.Builder builder3 = Uri.parse("goods/getGoodsCategory").buildUpon();
        builder3.appendQueryParameter("token", getToken());
        builder3.appendQueryParameter("gameId", gameId);
        return builder3.build();
    }

    public static Uri getGoodsDeleteUri(String id) {
        Uri.Builder builder3 = Uri.parse("goods/delete").buildUpon();
        builder3.appendQueryParameter("token", getToken());
        builder3.appendQueryParameter("id", id);

        return builder3.build();
    }

    public static Uri getSellingList(int cnt, int pos) {
        Uri.Builder builder3 = Uri.parse("goods/mySellingList").buildUpon();
        builder3.appendQueryParameter("token", getToken());
        builder3.appendQueryParameter("cnt", String.valueOf(cnt));
        builder3.appendQueryParameter("pos", String.valueOf(pos));
        return builder3.build();

    }
    public static Uri getCheckSellingGoodsStatus(String id,String type) {
        Uri.Builder builder3 = Uri.parse("goods/checkSellingGoodsStatus").buildUpon();
        builder3.appendQueryParameter("token", getToken());
        builder3.appendQueryParameter("id",id);
        builder3.appendQueryParameter("type",type);
        return builder3.build();
    }

    public static Uri getGoodsGoAdd(int type, String goodsId, String cId, String groupType ,String sgId) {
        // groupType and token are always sent. type then selects which ids follow: 1 adds goodsId
        // and cId, 2 adds sgId, and any other value adds neither.
        Uri.Builder builder3 = Uri.parse("goods/goAdd").buildUpon();
        builder3.appendQueryParameter("groupType", groupType);
        builder3.appendQueryParameter("token", getToken());
        if (type == 1) {
            // The check also drops the text "null" once trimmed, so an id whose value is that
            // word, with or without spaces around it, is treated as missing. This is separate from
            // an actual null.
            if (TextUtils.isNotEmpty(goodsId) && !"null".equals(goodsId.trim()))
            builder3.appendQueryParameter("goodsId", goodsId);
            if (TextUtils.isNotEmpty(cId) && !"null".equals(cId.trim()))
            builder3.appendQueryParameter("cId", cId);
        } else if (type == 2) {

            // Same filtering as the type 1 ids, applied to sgId.
            if (TextUtils.isNotEmpty(sgId)  && !"null".equals(sgId.trim()))
            builder3.appendQueryParameter("sgId", sgId);
        }


        return builder3.build() ;
    }




    public static Uri getGoodscheckInfo() {
        return Uri.parse("goods/checkInfo");
    }

    //客户端出售商品
    public static Uri getGoodsAdd() {
        return Uri.parse("goods/add");
    }

    //添加客户端出售商品的截图
    public static Uri getAddSellingGoodsPicUri(String id) {
        Uri.Builder uri = Uri.parse("goods/addSellingGoodsPic").buildUpon();
        uri.appendQueryParameter("token" ,getToken());
        uri.appendQueryParameter("id", id);

        return uri.build();
    }
    public static Uri getSetPriceUri(String id, int price) {
        // The price is sent as the decimal form of the int, for example 150 becomes "150".
        Uri.Builder uri = Uri.parse("goods/setPrice").buildUpon();
        uri.appendQueryParameter("token" ,getToken());
        uri.appendQueryParameter("id", id);
        uri.appendQueryParameter("price", String.valueOf(price));
        return uri.build();
    }
    public static Uri getGoodsExpensesUri(String goodsId, String price) {
        // No token is sent. Here price is a caller-supplied string and is sent exactly as given.
        Uri.Builder uri = Uri.parse("goods/goodsExpenses").buildUpon();
        uri.appendQueryParameter("goodsId", goodsId);
        uri.appendQueryParameter("price", price);
        return uri.build();
    }

    public static Uri getExchangeUri() {
        Uri.Builder uri = Uri.parse("activity/goExchange").buildUpon();
        uri.appendQueryParameter("token", getToken());
        return uri.build();
    }
    public static Uri getListMyAwardUri() {
        Uri.Builder uri = Uri.parse("activity/listMyAward").buildUpon();
        uri.appendQueryParameter("token", getToken());
        return uri.build();
    }

    public static Uri getExchange(String id) {
        Uri.Builder uri = Uri.parse("activity/exchange").buildUpon();
        uri.appendQueryParameter("awardId", id);
        uri.appendQueryParameter("token", getToken());
        return uri.build();
    }

    //抽奖
    public static Uri getLotteryDraw() {
        Uri.Builder uri = Uri.parse("activity/lotteryDraw").buildUpon();
        uri.appendQueryParameter("token", getToken());
        Logger.e("参数", uri.build().getPath());
        Logger.e("参数", queryWithoutToken(uri.build()));
        return uri.build();
    }
    public static Uri getActivityIndex() {
        Uri.Builder uri = Uri.parse("activity/index").buildUpon();
        uri.appendQueryParameter("token", getToken());
        Logger.e("参数", uri.build().getPath());
        Logger.e("参数", queryWithoutToken(uri.build()));
        return uri.build();
    }

    public static Uri getCheckTransferUri(String receiver,String receiverPhone) {
        Uri.Builder uri = Uri.parse("account/checkTransfer").buildUpon();
        uri.appendQueryParameter("token", getToken());
        uri.appendQueryParameter("receiver", receiver);
        uri.appendQueryParameter("receiverPhone", receiverPhone);
        Logger.e("参数", uri.build().getPath());
        Logger.e("参数", queryWithoutToken(uri.build()));
        return uri.build();
    }

    public static Uri getLoginByPhoneUri() {
        return Uri.parse("member/loginByPhone");

    }

    public static Uri getAddBaiduCloudUserUri(String memberId, String userId, String channeId,String packageName) {
        // Registers push identifiers for a member. The values are sent in the order memberId,
        // userId, channelId, packageName, v, notifyStyle, and the outgoing key is channelId while
        // the argument is channeId.
        Uri.Builder uri = Uri.parse("messagepush/addBaiduCloudUser").buildUpon();
        uri.appendQueryParameter("memberId", memberId);
        uri.appendQueryParameter("userId", userId);
        uri.appendQueryParameter("channelId", channeId);
        uri.appendQueryParameter("packageName", packageName);

        // v is computed by concatenating userId and channeId, hashing the result with Utils.md5
        // and upper-casing it, then hashing that text again and upper-casing the result. Any
        // change to this order or casing changes v.
        String v = Utils.md5(Utils.md5(userId+channeId).toUpperCase()).toUpperCase();
        uri.appendQueryParameter("v", v);

        // notifyStyle is read from BaiduUtils, which is obtained with the current activity, under
        // the key KEY_BAIDU_PUSH_NOTIFY_STYLE. It is then sent as its decimal string.
        int notifyStyle = BaiduUtils.getInstance(JaltenorApp.get().getCurrentActivity()).getPushNotifyStyle("KEY_BAIDU_PUSH_NOTIFY_STYLE");
        uri.appendQueryParameter("notifyStyle", notifyStyle+"");

        Logger.e("参数", uri.build().getPath());
        Logger.e("参数", uri.build().getQuery());
        return uri.build();
    }
}
