/*
 * Adapts a desktop widget library (WidgetApi) to the SdkBase channel model. `init` sends a cached
 * DRPF record once, then starts a background pass that bans or allows every widget class listed in
 * an asset, depending on the Android level; it reports init code 2. `extendFunc` dispatches JSON
 * requests on a case-insensitive methodId to helpers. Each helper checks its required keys, calls
 * WidgetApi with myCtx and replies through `onCallback`. `onCallback` adds errorCode, errorMsg and
 * optional key/value pairs, formats the object with `VWConstant` and sends it via
 * `extendFuncCall`.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.visionwidget.OnVisionWidgetClick;
import com.netease.ntunisdk.visionwidget.VWConstant;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.gux.widget.api.WidgetApi;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkVisionWidget extends SdkBase {
    private static final String TAG = "UniSDK SdkVisionWidget";

    public SdkVisionWidget(Context ctx) {
        super(ctx);

        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void init(OnFinishInitListener call) {
        try {
            // A cached record left in preferences is sent through DRPF once and then deleted, so
            // later inits do not resend it.
            if (myCtx != null && SdkMgr.getInst() != null) { //init是一次性调用，这里处理旧数据的DRPF
                SharedPreferences cache = myCtx.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE);
                if(cache.contains("drpf_cache_key")) {
                    String cacheData = cache.getString("drpf_cache_key", null);
                    if (!TextUtils.isEmpty(cacheData)) {
                        SdkMgr.getInst().DRPF(cacheData);
                    }
                    // The key is removed even when its value was empty, so an empty entry is not
                    // rechecked.
                    SharedPreferences.Editor editor = cache.edit();
                    editor.remove("drpf_cache_key");
                    editor.apply();
                }
            }
            // Below Android 12 (API level S) every listed widget is banned, and from 12 on they
            // are allowed; the work runs on another thread, so init does not wait for it.
            disableWidgets(null, Build.VERSION.SDK_INT < Build.VERSION_CODES.S); //android12以下默认禁用原子服务
        }catch (Exception e){
            e.printStackTrace();
        }

        // finishInit(2) still runs after an exception above, but is skipped when no listener is
        // given.
        if( call != null ) {
            UniSdkUtils.d(TAG, "SdkVisionWidget.init: OK");
            call.finishInit(2);
        }
    }

    /**
     * Reads the asset "visionwidget_classname", one class name per line, on a new thread, then
     * applies ban or allow on the UI thread, which needs myCtx to be an Activity. A null obj (the
     * init path) means no reply. The first class that fails Class.forName or WidgetApi stops the
     * loop, leaving earlier classes changed, and replies UNKNOWN_ERROR. A failure reading the
     * asset is only printed and sends no reply even when obj is given.
     */
    private void disableWidgets(final JSONObject obj, final boolean ban) {//禁用或启用所有原子服务
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> list = new ArrayList<String>();
                try {
                    AssetManager assetManager = myCtx.getAssets();
                    BufferedReader bf = new BufferedReader(new InputStreamReader(
                            assetManager.open("visionwidget_classname"), "utf-8"));
                    String line;
                    while ((line = bf.readLine()) != null) {
                        // Lines are trimmed after the emptiness check, so a whitespace-only line
                        // is stored as "" and skipped by the check in the UI loop.
                        if( !TextUtils.isEmpty(line) ) {
                            list.add(line.trim());
                        }
                    }
                    bf.close();

                    ((Activity) myCtx).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (String className : list) {
                                    if (!TextUtils.isEmpty(className)) {
                                        if( ban ) {
                                            WidgetApi.banWidget(myCtx, (Class) Class.forName(className));
                                        }else{
                                            WidgetApi.allowWidget(myCtx, (Class) Class.forName(className));
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                if( obj != null ) {
                                    onCallback(obj, VWConstant.VWExtendCode.UNKNOWN_ERROR, 1, e.toString());
                                }
                                return;
                            }
                            if( obj != null ) {
                                onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    @Override
    public String getLoginSession() {
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin())
            return "";
        return getPropStr("UIN");
    }

    @Override
    public String getUniSDKVersion(){
        // Prefixing "" turns the value into a String; here it is getSDKVersion's "1.1.1".
        return ""+getSDKVersion();
    }

    /**
     * Formats obj with the given code and sends it; the object is modified in place.
     */
    public void onCallback(JSONObject obj, VWConstant.VWExtendCode code){
        VWConstant.VWExtendCode.formatResult(obj, code);
        extendFuncCall(obj.toString());
    }
    /**
     * Sets errorCode and errorMsg, then adds param as key/value pairs, e.g. ("result", true) adds
     * "result": true. An odd trailing value is ignored. A non-String key throws, which is logged
     * while earlier pairs are kept, and the reply is still sent.
     */
    public void onCallback(JSONObject obj, VWConstant.VWExtendCode code, int errCode, String errMsg, Object... param){
        try{
            obj.put("errorCode",errCode);
            obj.put("errorMsg",errMsg);
            if (param!=null && 1<param.length) for (int i=0; i<param.length-1; i+=2){
                obj.put((String)param[i], param[i+1]);
            }
        }catch (Throwable e){
            UniSdkUtils.w(TAG,e.getMessage());
        }
        onCallback(obj, code);
    }

    @Override
    protected void doSepcialConfigVal(JSONObject json) {
    }

    @Override
    public void login() {
    }

    @Override
    public void sdkOnResume() {
    }

    @Override
    public void sdkOnStop() {
    }

    @Override
    public String getChannel() {
        return "visionwidget";
    }

    @Override
    public String getSDKVersion() {
        return "1.1.1";
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public boolean openExitView() {
        return true;
    }

    @Override
    public void extendFunc(String args) {
        UniSdkUtils.d(TAG,"extendFunc : "+ args);
        String channel = "";
        try {
            JSONObject obj = new JSONObject(args);
            String methodId = obj.optString("methodId");
            channel = obj.optString("channel");
            // An empty channel is accepted; only a different, non-empty channel makes the request
            // be ignored.
            if( !TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel) ){
                return;
            }
            // methodId is compared without regard to case, so "SETUP" also reaches setUp.
            if( "setUp".equalsIgnoreCase(methodId)){
                setUp(obj);
            }else if( "setLogin".equalsIgnoreCase(methodId)){
                setLogin(obj);
            }else if( "setEnv".equalsIgnoreCase(methodId)){
                setEnv(obj);
            }else if( "refresh".equalsIgnoreCase(methodId)){
                refresh(obj);
            }else if( "isAdded".equalsIgnoreCase(methodId)){
                isAdded(obj);
            }else if( "isAddedWithAppId".equalsIgnoreCase(methodId)){
                isAddedWithAppId(obj);
            }else if( "banWidget".equalsIgnoreCase(methodId)){
                // Same background pass as init, but with obj set, so the caller gets a reply when
                // the UI-thread loop ends.
                disableWidgets(obj, true);
            }else if( "allowWidget".equalsIgnoreCase(methodId)){
                disableWidgets(obj, false);
            }else if( "addWidget2Desktop".equalsIgnoreCase(methodId)){
                addWidget2Desktop(obj);
            }else if (!TextUtils.isEmpty(channel)) {
                onCallback(obj, VWConstant.VWExtendCode.NO_EXIST_METHOD, 1,"方法不存在 (channel下methodId不存在)");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc exception:" + e.getMessage());
            // If args could not be parsed, channel is still empty and no reply is sent.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject obj = new JSONObject(args);
                    onCallback(obj, VWConstant.VWExtendCode.UNKNOWN_ERROR, 1, e.getMessage());
                }catch(JSONException je){}
            }
        }
    }

    private void addWidget2Desktop(JSONObject obj){//添加原子服务到桌面
        // Only appId is required; a missing size reaches WidgetApi as "" via optString.
        if( !obj.has("appId")) {
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            WidgetApi.addWidget2Desktop(myCtx, obj.optString("appId"), obj.optString("size"));
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        }else{
            // A null context replies with the SUCCESS code but errorCode 1; every helper here does
            // the same.
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void setEnv(JSONObject obj){
        if( !obj.has("env")){
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            WidgetApi.setEnv(myCtx, obj.optString("env"));
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void setLogin(JSONObject obj){
        // has() checks presence only, so values of any JSON type pass and are turned into strings
        // by optString.
        if( !obj.has("roleId") || !obj.has("server") || !obj.has("extra")){
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            WidgetApi.setLogin(myCtx, obj.optString("server"), obj.optString("roleId"), obj.optString("extra"));
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
            // After the reply, pushes an extraData config built from roleId, server, the udid and
            // a project taken from UNISDK_DRPF_PROJECT, falling back to XM_GAMEID; failures here
            // are swallowed silently.
            try{
                JSONObject extraConfig =new JSONObject();
                extraConfig.put("role_id",obj.optString("roleId"));
                extraConfig.put("server",obj.optString("server"));
                extraConfig.put("udid", SdkMgr.getInst().getUdid());
                extraConfig.put("source","netease_p1");
                extraConfig.put("project", SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT",
                        SdkMgr.getInst().getPropStr("XM_GAMEID")));
                extraConfig.put("type","widget");
                JSONObject widgetConfig =new JSONObject();
                widgetConfig.put("extraData",extraConfig);
                WidgetApi.setConfig(myCtx, widgetConfig.toString());
            }catch (Exception e){
            }
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void setUp(JSONObject obj){
        if( !obj.has("domain") || !obj.has("gameId")){
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            // The click handler class is registered after setUp and after the reply has been sent.
            WidgetApi.setUp(myCtx, obj.optString("domain"), obj.optString("gameId"));
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
            WidgetApi.setOnWidgetClickCallback(myCtx, OnVisionWidgetClick.class);
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void isAdded(JSONObject obj){
        if( !obj.has("roleId") || !obj.has("server")){
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            // Whatever WidgetApi.isAdded returns is added to the reply under the key "result".
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result",
                    WidgetApi.isAdded(myCtx,obj.optString("server"),obj.optString("roleId")));
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    private void isAddedWithAppId(JSONObject obj){
        if( !obj.has("roleId") || !obj.has("server") || !obj.has("appId")){
            onCallback(obj, VWConstant.VWExtendCode.PARAM_ERROR, 1,"参数错误（是否必填、类型错误）");
            return;
        }

        if( myCtx != null ) {
            // Like isAdded, but also needs appId and passes it as the third argument.
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success", "result",
                    WidgetApi.isAddedWithAppId(myCtx,obj.optString("server"),
                            obj.optString("roleId"),obj.optString("appId")));
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }

    /**
     * Needs no request keys; it updates all widgets and then replies.
     */
    private void refresh(JSONObject obj){
        if( myCtx != null ) {
            WidgetApi.updateAllWidget(myCtx);
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 0, "success");
        }else{
            onCallback(obj, VWConstant.VWExtendCode.SUCCESS, 1, "myCtx is null");
        }
    }
}
