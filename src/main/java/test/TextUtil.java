/*
 * Sends three requests through DetailModelUtil.getData, each with an AbstractDataCallback tied to
 * the caller's Context: a member profile lookup, a feedback post and a password recovery post. The
 * profile lookup checks the returned MemberInfoTO against a table of requirement flags chosen by
 * the action field. The two posts each send the current UriHelper token together with their own
 * parameters.
 */
package test;

import android.content.Context;

import com.jaltenor.trade.assistor.data.to.MemberInfoTO;
import com.jaltenor.trade.assistor.net.UriHelper;
import com.jaltenor.trade.assistor.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.util.DetailModelUtil;
import com.jaltenor.trade.assistor.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TextUtil {

	/**
	 * Key into safeConditions; it selects which requirement row initView applies.
	 */
	String action;
	
	/**
	 * Maps each action label to four flags, in order: phone number, payment password, real name,
	 * ID card number, matching the four checks in onSuccess. For example, 提现 requires all four,
	 * while 充值 requires only a phone number.
	 */
	static Map<String, boolean[]> safeConditions = new HashMap<String, boolean[]>();
	static {
		safeConditions.put("充值", new boolean[]{true, false, false, false});
		safeConditions.put("取消汇款", new boolean[]{true, true, false, false});
		safeConditions.put("转账", new boolean[]{true, true, false, false});
		safeConditions.put("提现", new boolean[]{true, true, true, true});
		safeConditions.put("直充", new boolean[]{true, true, false, false});
		safeConditions.put("购买充值卡", new boolean[]{true, true, false, false});
		safeConditions.put("购买Q币", new boolean[]{true, true, false, false});
		safeConditions.put("购买礼包", new boolean[]{true, true, false, false});
		safeConditions.put("购买商品", new boolean[]{true, true, false, false});
	}
	
	public void initView(final Context context) {
		DetailModelUtil.getData(UriHelper.getMemberUri(), null, 
				new AbstractDataCallback<MemberInfoTO>(null, context) {

			@Override
			public void onSuccess(MemberInfoTO entity) {
				// An action with no entry, including a null action, yields null, so no check runs.
				boolean[] safeCondition = safeConditions.get(action);
				if (safeCondition != null) {
					// Each check is true only when its flag is set and the matching profile field
					// is absent; the & operator evaluates both sides.
					if ((safeCondition[0] & TextUtils.isEmpty(entity.phoneNum))) {
						// phone number required but not set
					}
					
					if ((safeCondition[1] & !entity.hasPayPwd)) {
						// payment password required but not set
					}
					
					if ((safeCondition[2] & TextUtils.isEmpty(entity.realname))) {
						// real name required but not set
					}
					
					if ((safeCondition[3] & !entity.hasIdCardNo)) {
						// ID card number required but not set
					} 
					
				}
			}
		});
	}
	
	/**
	 * The map keys "token" and "content" become the request parameter names.
	 */
	public void feedback(final Context context, String content) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", UriHelper.getToken());
		parms.put("content", content);
		
		DetailModelUtil.getData(UriHelper.getFeedBackUri(), parms, 
				new AbstractDataCallback<JSONObject>(null, context) {

			@Override
			public void onSuccess(JSONObject entity) {
				
			}

			@Override
			public void onSucess4JSONObject(JSONObject object, int resultCode,
					String resultMsg) {
				
			}
			
		});
	}
	
	/**
	 * Sends the new password, phone number and check code together with the token, keyed by the
	 * parameter names below.
	 */
	public void findPassword(final Context context, String pwd, String phoneNum, String checkCode) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", UriHelper.getToken());
		parms.put("pwd", pwd);
		parms.put("phoneNum", phoneNum);
		parms.put("checkCode", checkCode);
		
		DetailModelUtil.getData(UriHelper.getFindPasswordUri(), parms, 
				new AbstractDataCallback<JSONObject>(null, context) {

			@Override
			public void onSuccess(JSONObject entity) {
				
			}

			@Override
			public void onSucess4JSONObject(JSONObject object, int resultCode,
					String resultMsg) {
				
			}
			
		});
	}
}
