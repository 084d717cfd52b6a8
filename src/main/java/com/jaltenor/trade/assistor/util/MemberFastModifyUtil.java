/*
 * Gates an account action behind security setup: safetyVerification fetches the member record,
 * stores phone number and available balance in a per-instance map, and looks up the action's four
 * requirement flags. The first unmet requirement, checked in array order, opens a setup activity
 * carrying oldWay's extras, the action and autoRegisteredUser; otherwise the runnable runs, or
 * oldWay is started when no runnable is given. One lazily created instance holds the latest result
 * for getSafetyVerificationResult.
 */
package com.jaltenor.trade.assistor.util;

import android.content.Context;
import android.content.Intent;

import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.ui.MemberFastModifyActivity;
import com.jaltenor.trade.assistor.ui.MemberFastModifyNoPhoneActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查账户安全设置工具类
 */
public class MemberFastModifyUtil {
     /**
     * 单例
     */
    private static MemberFastModifyUtil mInstance;

    /**
     * 保存手机号&可用余额数据
     */
    private Map<String, String> mResultMap = new HashMap<String, String>();

    /**
     * true 代表需要判断这种安全设置，false 表示不需要设置
     * 安全设置数组按设置手机号,设置支付密码,绑定实名制,绑定身份证的顺序
     */
    private final static Map<String, boolean[]> safeConditions = new HashMap<String, boolean[]>();
    
    static {
    	safeConditions.put("账户充值", new boolean[]{true, true, false, false});
        safeConditions.put("取消汇款", new boolean[]{true, true, false, false});
        safeConditions.put("转账", new boolean[]{true, true, false, false});
        safeConditions.put("提现", new boolean[]{true, true, true, true});
        safeConditions.put("话费直充", new boolean[]{true, true, false, false});
        safeConditions.put("购买充值卡", new boolean[]{true, true, false, false});
        safeConditions.put("购买Q币", new boolean[]{true, true, false, false});
        safeConditions.put("购买礼包", new boolean[]{true, true, false, false});
        safeConditions.put("购买商品", new boolean[]{true, true, false, false});
        // This is the only entry that skips the pay-password check while requiring real name and
        // ID card.
        safeConditions.put("出售商品", new boolean[]{true, false, true, true});
        safeConditions.put("我的议价", new boolean[]{true, true, false, false});
        safeConditions.put("查看详情", new boolean[]{true, true, false, false});
    }

    /**
     * 私有化构造函数
     */
    private MemberFastModifyUtil() {

    }

    /**
     * 得到单例实例
     * @return 单例实例
     */
    public static MemberFastModifyUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MemberFastModifyUtil();
        }
        return mInstance;
    }

    /**
     * oldWay needs an explicit component when a redirect happens, since its target class name is
     * read into the "noPhoneNum" extra.
     */
    public void safetyVerification(final Context context, final String action, final Intent oldWay, final Runnable runnable) {
        DetailModelUtil.getData(UriHelper.getMemberUri(),
                null, new AbstractDataCallback<MemberInfoTO>(null, context) {

            @Override
            public void onSuccess(MemberInfoTO t) {
            	mResultMap.put("phoneNum", t.phoneNum);
                mResultMap.put("availBalance", t.availBalance);
                // Set before the checks so the balance reaches both a redirect, through putExtras,
                // and the final startActivity.
                oldWay.putExtra("availBalance", t.availBalance);
                // An action missing from safeConditions gets null here and skips every check.
                boolean[] conditions = safeConditions.get(action);
                if(conditions != null) {
                	// Each failed check returns at once, so at most one setup screen opens; a
                	// missing phone uses the no-phone activity, the rest share
                	// MemberFastModifyActivity.
                	if(conditions[0] & TextUtils.isEmpty(t.phoneNum)) {
                		Intent intent = new Intent(context, MemberFastModifyNoPhoneActivity.class);
                		intent.putExtra("noPhoneNum", oldWay.getComponent().getClassName());
                		intent.putExtras(oldWay);
                		intent.putExtra("action", action);
                    	// True when pay password, real name and ID card are all set, so the phone
                    	// is the only missing item, whatever the action requires.
                    	intent.putExtra("isOnlyNoPhone", t.hasPayPwd && TextUtils.isNotEmpty(t.realname) && t.hasIdCardNo);
                    	intent.putExtra("autoRegisteredUser", t.autoRegisteredUser);
                    	context.startActivity(intent);
                    	return;
                	}

                	if(conditions[1] & !t.hasPayPwd) {
                		Intent intent = new Intent(context, MemberFastModifyActivity.class);
                		intent.putExtras(oldWay);
                		intent.putExtra("noPhoneNum", oldWay.getComponent().getClassName());
                		intent.putExtra("action", action);
                    	intent.putExtra("autoRegisteredUser", t.autoRegisteredUser);
                    	context.startActivity(intent);
                    	return;
                	}

                	if(conditions[2] & TextUtils.isEmpty(t.realname)) {
                		Intent intent = new Intent(context, MemberFastModifyActivity.class);
                		intent.putExtras(oldWay);
                		intent.putExtra("noPhoneNum", oldWay.getComponent().getClassName());
                		intent.putExtra("action", action);
                    	intent.putExtra("autoRegisteredUser", t.autoRegisteredUser);
                    	context.startActivity(intent);
                    	return;
                	}

                	if(conditions[3] & !t.hasIdCardNo) {
                		Intent intent = new Intent(context, MemberFastModifyActivity.class);
                		intent.putExtras(oldWay);
                		intent.putExtra("noPhoneNum", oldWay.getComponent().getClassName());
                		intent.putExtra("action", action);
                    	intent.putExtra("autoRegisteredUser", t.autoRegisteredUser);
                    	context.startActivity(intent);
                    	return;
                	}
                }
            	// Reached when no required item is missing; runnable takes precedence over
            	// starting oldWay.
            	if(runnable != null) {
            		runnable.run();
            	} else {
            		context.startActivity(oldWay);
            	}
            }
        });
    }

    /**
     * 获取结果
     */
    public Map<String, String> getSafetyVerificationResult() {
    	// Returns the live map, empty until a check succeeds and overwritten by each later one.
    	return mResultMap;
    }

    /**
     * 获取条件
     */
    public Map<String, boolean[]> getSafeConditions() {
    	// Hands out the static map itself, so a caller's changes alter the flags every later check
    	// uses.
    	return safeConditions;
    }
}
