/*
 * Forwards smart-routing IP lookups from the generic extendFunc entry point to HttpDNSProxy and
 * relays the answer back to the game. A request is accepted only when its JSON methodId is
 * "SmartRoutingGetIP". The proxy is initialised with the stored context, then queried with the
 * same JSON and the shared callback field. That callback stamps the reply with the method id and
 * the result code, then sends it through the SdkMgr instance's extendFuncCall. Login, order,
 * logout and similar hooks are empty here, and init completes at once.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import org.json.JSONObject;

public class SdkHttpdns extends SdkBase {

	private static final String CHANNEL = "httpdns";
	private static final String VER = "1.2.1";
	private static final String TAG = "SdkHttpdns";
	private Context mContext = null;

	public SdkHttpdns(Context _ctx) {
		super(_ctx);
		UniSdkUtils.d(TAG, "SdkHttpdns [SdkHttpdns]");
		mContext = _ctx;
		setPropInt("INNER_MODE_SECOND_CHANNEL",1);
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return VER;
	}

	@Override
	public String getUniSDKVersion() {
		return VER;
	}

	@Override
	public void init(OnFinishInitListener listener) {
		UniSdkUtils.d(TAG, "SdkHttpdns [init]");

		// No setup happens here; the proxy is set up on demand inside extendFunc, so init can
		// report completion straight away.
		listener.finishInit(2);
	}

	@Override
	public void login() {
	}

	@Override
	public void checkOrder(OrderInfo info) {
	}

	@Override
	public String getLoginUid() {
		// Returns an empty string rather than the stored UIN prop until hasLogin() is true.
		if (!hasLogin()) {
			return "";
		}
		return getPropStr("UIN");
	}

	@Override
	public String getLoginSession() {
		// Unlike getLoginUid, the fallback is the literal "not_login" rather than an empty string.
		if (hasLogin()) {
			return getPropStr("SESSION");
		}
		return "not_login";
	}

	@Override
	public void logout() {
	}

	@Override
	public void upLoadUserInfo() {
	}

	@Override
	public void openManager() {
	}

	/**
	 * Shared by every lookup. A null result becomes an empty object so the reply still carries
	 * methodId and code. Those two keys overwrite any same-named keys the proxy returned, so the
	 * receiver can match the reply to its request. The reply goes out via SdkMgr.getInst() rather
	 * than this instance.
	 */
	private HttpDnsCallBack mHttpDnsCallBack = new HttpDnsCallBack() {
		@Override
		public void onResult(int i, JSONObject jsonObject) {
			UniSdkUtils.d(TAG,"SdkHttpdns [HttpDnsCallBack] [onResult] start");
			UniSdkUtils.d(TAG,"SdkHttpdns [HttpDnsCallBack] [onResult] code=" + i);

			if(jsonObject!=null) {
				UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] result=" + jsonObject.toString());
			} else {
				jsonObject = new JSONObject();
			}

			try {
				//回传参数
				jsonObject.put("methodId", "SmartRoutingGetIP");
				jsonObject.put("code", i);
				((SdkBase) SdkMgr.getInst()).extendFuncCall(jsonObject.toString());
			}catch(Exception e){
				UniSdkUtils.d(TAG,"SDKPharos [HttpDnsCallBack] [onResult] Exception = "+e.toString());
				e.printStackTrace();
			}
		}
	};

	@Override
	public void extendFunc(String s) {

		UniSdkUtils.d(TAG,"SdkHttpdns [extendFunc] start");
		try{
			JSONObject httpdnsParamsJson = new JSONObject(s);
			UniSdkUtils.d(TAG,"SdkHttpdns [extendFunc] httpdnsParamsJson="+httpdnsParamsJson.toString());
			String METHOD_ID_SMART_ROUTING = "SmartRoutingGetIP";
			// optString yields "" for a missing key, so an absent methodId is rejected like a
			// wrong one, and the early return also skips super.extendFunc.
			String methodId = httpdnsParamsJson.optString("methodId");
			if (!METHOD_ID_SMART_ROUTING.equals(methodId)) {
				UniSdkUtils.w(TAG,"SdkHttpdns [extendFunc] methodId error");
				return;
			}
			// init runs before every lookup, not once per SDK lifetime.
			HttpDNSProxy.getInstance().init(mContext);
			HttpDNSProxy.getInstance().httpdns(httpdnsParamsJson,mHttpDnsCallBack);
		}catch (Exception ex){
			ex.printStackTrace();
			UniSdkUtils.w(TAG,"SdkHttpdns [extendFunc] Exception="+ex.toString());
		}

		// Reached after a dispatched lookup and after a caught exception, but not after the
		// methodId rejection above.
		super.extendFunc(s);
	}

	private boolean checkCtx() {
		if (null == myCtx || !(myCtx instanceof Activity)) {
			return false;
		}
		return true;
	}
}
