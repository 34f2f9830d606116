/*
 * Turns JSON calls from a plugin into location lookups. It combines the AMap location client with
 * Android's last-known locations, then either answers the caller through extendFuncCall or posts
 * the data to an LBS server. A call enters through extendFunc and hops to a worker thread, where
 * workerExtendFunc caches the request fields and checks permissions before starting a one-shot
 * lookup. The AMap callback returns to the worker as CODE_AFTER_LOCATION_RETURN.
 * doAfterLocationReturn then either dispatches through doItDirectly or arms a recheck timer.
 * Server requests go through MainHandler, which runs ConnectServTask. Request state is held in
 * shared fields: mInProcess, mCachedMethodId, mCachedLocation, mPreNearbyLocation and the timer.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.lbs.LegacyPermissionUtil;
import com.netease.ntunisdk.lbs.LocationReporter;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于高德定位SDK的定位实现
 */
public class SdkAmapLocation extends SdkBase implements AMapLocationListener, LocationListener {

    private static final String SDK_VER = "6.2.0";
    private static final String TAG = "UniSDK AmapLocation";
    private static final String TAG_LBS = "lbs";
    private static final String CHANNEL = "amap_location";
    /* 尝试主动索取用户位置信息问题 */
    private static final String METHOD_GET_LOCATION = "getLocation";
    /* 获取附近人相关信息 */
    private static final String METHOD_GET_NEARBY = "getNearby";
    /* 观察者中心调用相应请求信息 */
    private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";
    /* 观察者中心调用相应请求信息 */
    private static final String METHOD_GET_REQ = "getReqInfo";
    /* 是否有定位权限 */
    private static final String METHOD_HAS_PERMISSION = "lbsAuthorization";
    /* 跳转位置设置 */
    private static final String METHOD_GOTO_LOCATION_SETTING = "gotoLocationSetting";
    private static final String METHOD_WEATHER = "weather";

    /**
     * Whitelist of built-in methodIds; workerExtendFunc lets any other methodId through only when
     * the call carries tag "lbs", and doItDirectly sends such ids to performOtherExtendMethod.
     */
    private static final Set<String> sMethodSet = new HashSet<>();
    static {
        sMethodSet.add(METHOD_GET_LOCATION);
        sMethodSet.add(METHOD_GET_NEARBY);
        sMethodSet.add(METHOD_GET_NEARBY_REQ);
        sMethodSet.add(METHOD_GET_REQ);
        sMethodSet.add(METHOD_HAS_PERMISSION);
        sMethodSet.add(METHOD_GOTO_LOCATION_SETTING);
        sMethodSet.add(METHOD_WEATHER);
    }

    private static final String[] needPermissions = new String[] {
            /* Wi-Fi和基站定位 */
            Manifest.permission.ACCESS_COARSE_LOCATION
            /* A-GPS定位，优先使用GPS，获取精确坐标（一般小于10m） */
            ,Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 不走安卓原生侦听的设备型号
     */
    private static final String[] DEVICE_BLACK_LIST = new String[] {
            "GIONEE"
    };

    /**
     * Lazily filled by getRuntimePermissions with the part of needPermissions the manifest
     * declares; stays cached for the life of the instance.
     */
    private String[] runtimePermissions = null;

    /** 业务请求服务器API版本 */
    private static final String SERV_API_VERSION = "v1";

    /** 测试环境 */
    private static final String URL_TEST = "https://lbs.vendor.example:8000/";

    private AMapLocationClient locationClient = null;

    /**
     * Codes 0, 2, 4 and 5 are handled by WorkerHandler on the worker looper; 6, 7 and 8 by
     * MainHandler on the main looper.
     */
    private static final int CODE_EXTEND_FUNC = 0;
    private static final int CODE_DIRECT_EXTEND = 2;
    private static final int CODE_DIRECT_GET_NEARBY = 4;
    private static final int CODE_AFTER_LOCATION_RETURN = 5;

    private static final int CODE_GET_NEIGHBOUR = 6;

    private static final int CODE_REPORT_LOC = 7;
    private static final int CODE_PERFORM_OTHER_METHOD = 8;

    /**
     * Request code for the permission-kit request, derived from TAG's hash reduced modulo 65535;
     * handlePermissionExtendFunc compares the reply's requestCode with it to recognise its own
     * reply.
     */
    private static final int CODE_REQ_PERMISSION = (Math.abs(TAG.hashCode()) % 65535);

    private Handler mMainHandler, mWorkerHandler;

    /**
     * methodId waiting for a location result; set just before a lookup starts and reset to ""
     * after each dispatch, so an empty value means no call is pending.
     */
    private String mCachedMethodId = "";
    /**
     * Latest AMap result, overwritten on every CODE_AFTER_LOCATION_RETURN (null included);
     * CODE_DIRECT_EXTEND dispatches queued calls with it.
     */
    private AMapLocation mCachedLocation = null;
    /** 用来进行重查的上一次结果 */
    private AMapLocation recheckCachedLocation = null;
    /**
     * Location used by the last getNearby or request-info call; reused instead of a fresh fix when
     * a later call pages with a non-zero cursor.
     */
    private AMapLocation mPreNearbyLocation = null;

    private String mServerId, mCachedGameId;
    /**
     * Copied from each request by optInt, so an absent field is 0, and getNearbyQueryParam leaves
     * out any field whose value is 0.
     */
    private int mDistance, mPeriod, mLimit, mCursor;

    /**
     * Extra wait added to the 1200 ms retry of a call that arrives mid-lookup with no cached
     * location; doAfterLocationReturn sets it to the recheck span and resets it to 0 once a
     * location arrives.
     */
    private int mInProcessDelayExtend;

    /**
     * Upper bound on reported accuracy (the Location accuracy radius, in metres) for a fix to
     * count as valid in both checkValid overloads.
     */
    private static final int MAX_VALID_ACCURACY = 5000;
    /**
     * True from startLocation until stopLocation; it stops a second lookup from starting and makes
     * workerExtendFunc queue new calls instead.
     */
    private boolean mInProcess = false;

    /**
     * Tri-state cache: null until gotoLocationSetting first queries the package manager, then the
     * answer is reused.
     */
    private Boolean canGotoLocationSetting = null;

    private String mCachedServerName = null;

    // 此变量主要用作少量需要不同请求方式扩展
    // 默认未赋值，表示根据业务场景，各自走处理
    // 被赋值后，走对应逻辑
    private static String mCachedRequestMethod = null;

    /**
     * 额外属性，用来承载上层插件透传接口所指定的字段
     */
    private final Map<String, Object> mOtherParams = new ConcurrentHashMap<>();
    private final Map<String, Object> mOtherQueryParams = new ConcurrentHashMap<>();

    /**
     * 是否处于黑名单设备
     */
    private boolean mInBlackList = false;

    /** 0: 未检测, 1: 字节云测环境, 2: 非字节云测环境 */
    private int isByteCloudEnv;

    /**
     * Marks privacy consent before building the client, as the AMap client expects. It then
     * configures a single-shot lookup with this object as listener. If any step throws, inited
     * stays false and extendFunc refuses every call. The handlers and the blacklist flag are set
     * up either way, and finishInit(0) is reported in both cases.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        try {
            AMapLocationClient.updatePrivacyShow(myCtx, true, true);
            AMapLocationClient.updatePrivacyAgree(myCtx, true);
            locationClient = new AMapLocationClient(myCtx.getApplicationContext());
            AMapLocationClientOption option = getDefaultOption();
            locationClient.setLocationOption(option);
            locationClient.disableBackgroundLocation(true);
            locationClient.setLocationListener(this);
            inited = true;
        } catch (Exception e) {
            e.printStackTrace();
            inited = false;
        }

        // Used both for registering providers in startLocation and for reading last-known fixes in
        // getAndroidLocation.
        androidLocationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);

        // Handler built on the shared worker looper; workerExtendFunc, doAfterLocationReturn and
        // the Android provider callbacks all run on that one thread.
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        mMainHandler = new MainHandler(Looper.getMainLooper(), this);

        mInBlackList = isBlackListDeivces();
        UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);

        if(null != listener) {
            listener.finishInit(0);
        }
    }

    private boolean inited = false;

    /**
     * Declares the channel as second-channel with no payment before any init runs.
     */
    public SdkAmapLocation(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * Builds one-shot, high-accuracy options: GPS is not waited for, there is a 10 s HTTP timeout,
     * and an address is requested. setOnceLocationLatest asks for the freshest fix rather than the
     * first one. Mock locations are accepted only in debug builds.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(10000);
        option.setInterval(2000);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        // This setter is static in the AMap library, so it changes the protocol for every client
        // in the process, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        option.setSensorEnable(false);
        option.setWifiScan(true);
        option.setLocationCacheEnable(true);
        option.setMockEnable(UniSdkUtils.isDebug);
        return option;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(11)";
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "not_login";
    }

    @Override
    public void setFloatBtnVisible(boolean visible) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderinfo) {

    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    /**
     * Stops before destroying, because destroyLocation nulls locationClient and stopLocation would
     * then skip the client; a Throwable from either still lets super.exit run.
     */
    @Override
    public void exit() {
        try {
            stopLocation();
            destroyLocation();
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "exit -> t: " + t);
        }
        super.exit();
    }

    private boolean mInBackground = false;

    /**
     * The mInBackground flag makes WorkerHandler and workerExtendFunc drop every call until
     * sdkOnResume; resuming does not restart a lookup stopped here.
     */
    @Override
    public void sdkOnStop() {
        UniSdkUtils.i(TAG, "onStop, all lbs function call will stop");
        mInBackground = true;

        // 退至后台，关闭定位
        stopLocation();
    }

    @Override
    public void sdkOnResume() {
        mInBackground = false;
    }

    /**
     * Tags every reply with this channel; if funcText is not valid JSON it is passed on unchanged.
     */
    @Override
    public void extendFuncCall(String funcText) {
        try {
            JSONObject jsonObject = new JSONObject(funcText);
            jsonObject.putOpt("channel", this.getChannel());
            funcText = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.extendFuncCall(funcText);
    }

    /**
     * Answers the pending call with no AMap fix. acquireBaseLocationObject can still find a
     * readable Android last-known fix; otherwise the reply carries respCode 1000. The method is
     * then cleared so it is not answered twice.
     */
    private void doWhenPermissionDenied(String[] permissions) {
        doItDirectly(null, mCachedMethodId);
        mCachedMethodId = "";
    }

    /**
     * Copies every top-level key except "query" into mOtherParams, and the keys of "query" into
     * mOtherQueryParams. Both maps are cleared first, so only the latest request's extras survive
     * until ConnectServTask reads and clears them.
     */
    private void readOtherParams(JSONObject configJsonObj) {
        // 其余自定义参数
        mOtherParams.clear();
        Iterator<String> keyIt = configJsonObj.keys();
        while(keyIt.hasNext()) {
            final String key = String.valueOf(keyIt.next());
            if(TextUtils.equals("query", key)) {
                continue;
            }
            mOtherParams.put(key, configJsonObj.opt(key));
        }
        // query子项
        mOtherQueryParams.clear();
        JSONObject queryJsObj = configJsonObj.optJSONObject("query");
        if(queryJsObj != null) {
            Iterator<String> keyItQuery = queryJsObj.keys();
            while(keyItQuery.hasNext()) {
                final String keyQ = String.valueOf(keyItQuery.next());
                mOtherQueryParams.put(keyQ, queryJsObj.opt(keyQ));
            }
        }
    }

    /**
     * Moves the call onto the worker looper so request parsing and state changes happen in order
     * on one thread; calls made before a successful init are only logged.
     */
    @Override
    public void extendFunc(String params) {
        UniSdkUtils.i(TAG, "extendFunc: " + params);
        if (null != mWorkerHandler && inited) {
            Message msg = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, params);
            mWorkerHandler.sendMessage(msg);
        } else {
            UniSdkUtils.e(TAG, "sdk not init...");
        }

    }

    /**
     * Catches the permission-kit reply, which comes back through extendFunc with this channel and
     * methodId "requestPermission". The call is consumed even when the requestCode does not match.
     * On a match, any single granted permission starts the lookup; otherwise the pending call is
     * answered without a fix.
     */
    private boolean handlePermissionExtendFunc(String channel, String methodId, JSONObject json) {
        if(CHANNEL.equals(channel) && "requestPermission".equals(methodId)) {
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    int reqCode = json.optInt("requestCode");
                    if(CODE_REQ_PERMISSION == reqCode) {
                        if (hasOneLbsPermission()) {
                            checkLbsOn();
                        } else {
                            doWhenPermissionDenied(null);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    // worker线程-接口调用处理
    private void workerExtendFunc(String params) {
        try {
            JSONObject json = new JSONObject(params);
            String methodId = json.optString("methodId");

            if(handlePermissionExtendFunc(json.optString("channel"), methodId, json)) {
                return;
            }

            // The tag check below only matters when methodId is not in sMethodSet; tag "lbs" is
            // the way through for custom server methods.
            final String tag = json.optString("tag");
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.e(TAG, "invalid methodId");
                return;
            }
            if (TextUtils.isEmpty(tag) || !TAG_LBS.equalsIgnoreCase(tag)) {
                // 区分基于白名单模式 和 接口字段配置下的逻辑-可支持不同设置
                // 1、不配置tag，以methodId为准
                if (!sMethodSet.contains(methodId)) {
                    UniSdkUtils.e(TAG, "invalid method tag");
                    return;
                }
            }

            // 单独处理这些接口，立即生效
            if (METHOD_HAS_PERMISSION.equalsIgnoreCase(methodId)) {
                returnPermissionEnable(json);
                return;
            } else if(METHOD_GOTO_LOCATION_SETTING.equalsIgnoreCase(methodId)) {
                gotoLocationSetting(json);
                return;
            }

            if (mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            // Saved as a global property because ConnectServTask reads X-LBS-TOKEN when it is
            // built, and getNearby requests need it.
            final String token = json.optString("token");
            if (!TextUtils.isEmpty(token)) {
                SdkMgr.getInst().setPropStr("X-LBS-TOKEN", token);
            }

            final String tips = json.optString("tips");
            if (!TextUtils.isEmpty(tips)) {
                SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
                SdkMgr.getInst().setPropStr("UNISDK_LBS_PERMISSION_TIPS", tips);
            }

            mDistance = json.optInt("distance");
            mPeriod = json.optInt("period");
            mLimit = json.optInt("limit");
            mCursor = json.optInt("cursor");
            // Defaults to "0" so that, like the numeric fields, an absent serverid is left out of
            // the nearby query.
            mServerId = json.optString("serverid", "0");

            mCachedServerName = json.optString("serverName");

            mCachedGameId = json.optString("gameid", null);
            mCachedRequestMethod = json.optString("requestMethod");

            // 额外属性，用来承载上层插件透传接口所指定的字段
            readOtherParams(json);

            // Paging shortcut: when a cursor is given, a previous nearby location exists and
            // getNearby is still the pending method, the old location is reused without a new
            // lookup.
            if (0 != mCursor && null != mPreNearbyLocation && METHOD_GET_NEARBY.equalsIgnoreCase(mCachedMethodId)) {
                UniSdkUtils.i(TAG, "directly GET_NEARBY");
                Message msg = Message.obtain();
                msg.what = CODE_DIRECT_GET_NEARBY;
                msg.obj = methodId;
                mWorkerHandler.sendMessage(msg);
                return;
            }

            UniSdkUtils.i(TAG, "mInProcess=" + mInProcess);
            // A lookup is already running, so the call is retried later with whatever
            // mCachedLocation holds then. Example: with no cached fix and mInProcessDelayExtend 0
            // it waits 1200 ms. During a single recheck it waits 1200 + 2000 = 3200 ms. With a
            // cached fix it waits 100 ms.
            if (mInProcess) {
                Message msg = Message.obtain();
                msg.what = CODE_DIRECT_EXTEND;
                msg.obj = methodId;
                mWorkerHandler.sendMessageDelayed(msg, null == mCachedLocation ? 1200 + mInProcessDelayExtend : 100);
                return;
            }

            // Only the latest call that actually starts a lookup is remembered; calls queued above
            // carry their own methodId in the message.
            mCachedMethodId = methodId;
            startLocationMethod(true);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    /**
     * Keeps only the needed permissions the manifest declares. Example: a manifest with only
     * COARSE yields [COARSE]. When none are declared, or the package lookup fails, the full
     * needPermissions list is used so a request can still be made.
     */
    private String[] getRuntimePermissions() {
        if(null == runtimePermissions) {
            try {
                PackageInfo packageInfo = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] inps = packageInfo.requestedPermissions;
                if(null == inps) {
                    runtimePermissions = needPermissions;
                } else {
                    HashSet<String> declaredPmSet = new HashSet<String>(Arrays.asList(inps));
                    List<String> queryPmList = new LinkedList<>();
                    for(String pm : needPermissions) {
                        if(declaredPmSet.contains(pm)) {
                            queryPmList.add(pm);
                        }
                    }
                    if(queryPmList.size() == 0) {
                        runtimePermissions = needPermissions;
                    } else {
                        runtimePermissions = queryPmList.toArray(new String[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(null == runtimePermissions) {
            runtimePermissions = needPermissions;
        }
        return runtimePermissions;
    }

    /**
     * One granted permission is enough to locate; with needRequest false a missing permission just
     * ends the flow silently.
     */
    private void startLocationMethod(boolean needRequest) {
        UniSdkUtils.i(TAG, "startLocationMethod, needReq=" + needRequest);
        if (hasOneLbsPermission()) {
            checkLbsOn();
            return;
        }

        if (needRequest) {
            String[] reqPermissions = getRuntimePermissions();
            checkPermissions(reqPermissions);
        }
    }

    /**
     * True only when every permission passes checkPermission; an empty array yields true.
     */
    private boolean verifyPermissions(String[] pm) {
        UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(pm));
        for (String p : pm) {
            if (!checkPermission(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * From KitKat on, reads LOCATION_MODE and treats a missing setting as off; older systems count
     * location as on when the allowed-providers string is non-empty.
     */
    private boolean isLocationEnabled() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locMode = Settings.Secure.getInt(myCtx.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(myCtx.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Three cases. Before Android M everything is granted at install, so it returns true. For apps
     * targeting below M, a failed check counts as denied. Otherwise the permission must be granted
     * and must not need a rationale; this branch casts myCtx to Activity.
     */
    private boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            int permissionResult = PackageManager.PERMISSION_DENIED;
            try {
                permissionResult = LegacyPermissionUtil.checkSelfPermission(myCtx, permission);
            } catch (Throwable ignored) {
            }
            return permissionResult == PackageManager.PERMISSION_GRANTED;
        }

        return myCtx != null
                && LegacyPermissionUtil.checkSelfPermission(myCtx, permission) == PackageManager.PERMISSION_GRANTED
                && !LegacyPermissionUtil.shouldShowRequestPermissionRationale((Activity) myCtx, permission);
    }

    private int mTargetSdkVersion = 0;

    /**
     * 0 doubles as "not read yet", so a failed lookup is retried on the next call and meanwhile
     * compares as below M.
     */
    private int getTargetSdkVersion() {
        if (mTargetSdkVersion == 0) {
            try {
                PackageInfo pmInfo = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), 0);
                mTargetSdkVersion = pmInfo.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mTargetSdkVersion;
    }

    /**
     * Treats a permission as denied when it is not granted, or when a rationale should still be
     * shown, which matches checkPermission's modern branch.
     */
    private List<String> findDeniedPermissions(String[] permission) {
        UniSdkUtils.i(TAG, "findDeniedPermissions");
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            if (LegacyPermissionUtil.checkSelfPermission(myCtx, value) != PackageManager.PERMISSION_GRANTED
                    || LegacyPermissionUtil.shouldShowRequestPermissionRationale((Activity) myCtx, value)) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;

    }

    private LocationManager androidLocationManager;

    /**
     * Order matters. Blacklisted pre-M devices and apps targeting below M get the pending call
     * answered at once without a fix. Otherwise the denied permissions are requested through the
     * permission kit with CODE_REQ_PERMISSION, and the answer returns later via
     * handlePermissionExtendFunc.
     */
    private void checkPermissions(String... permission) {
        UniSdkUtils.i(TAG, "checkPermissions");
        List<String> deny = findDeniedPermissions(permission);
        UniSdkUtils.i(TAG, "checkPermissions: " + deny);
        if (mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (deny.size() > 0) {
            String[] denyArr = deny.toArray(new String[0]);
            try {
                LbsPermissionUtil.toReqPermissionWithPermissionKit(CHANNEL, (Activity) myCtx, CODE_REQ_PERMISSION
                        , denyArr);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "checkPermissions -> e: " + e.getMessage());
            }
        }
    }

    private void checkLbsOn() {
        if (null == myCtx) {
            UniSdkUtils.e(TAG, "invalid context");
            return;
        }

        startLocation();
    }

    /**
     * Detects the cloud-test flag once per instance, since it sets how many rechecks
     * doAfterLocationReturn allows. Then, unless a lookup is running, it registers this listener
     * on every enabled Android provider at 800 ms and 0 m intervals on the worker looper.
     * Blacklisted devices skip that step. Finally it starts the AMap one-shot lookup.
     */
    private void startLocation() {
        try {
            if (0 == isByteCloudEnv) {
                if ("true".equals(getSystemProperty("persist.sys.byte_cloud_env"))) {
                    isByteCloudEnv = 1;
                } else {
                    isByteCloudEnv = 2;
                }
            }
            UniSdkUtils.i(TAG, "isByteCloudEnv: " + isByteCloudEnv);
            if (null != locationClient && !mInProcess) {
                UniSdkUtils.i(TAG, "startLocation");
                mInProcess = true;
                // 黑名单设备不走安卓原生侦听
                if (!mInBlackList) {
                    List<String> providers = androidLocationManager.getProviders(true);
                    if (null != providers && !providers.isEmpty()) {
                        for (String provider : providers) {
                            try {
                                UniSdkUtils.d(TAG, "startLocation -> tag: " + provider);
                                // A failure on one provider (for example a missing permission) is
                                // logged and the remaining providers are still registered.
                                androidLocationManager.requestLocationUpdates(provider, 800, 0f, this,
                                        HandlerThreadUtil.getWorkerThread().getLooper());
                            } catch (Exception e) {
                                UniSdkUtils.e(TAG, "startLocation -> e: " + e);
                            }
                        }
                    }
                }
                locationClient.startLocation();
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "startLocation -> " + t);
        }
    }

    /**
     * Cancels any recheck timer first so no retry fires after stopping. mInProcess is cleared only
     * when a client exists, and the Android listeners are removed in the same step.
     */
    private void stopLocation() {
        try {
            cancelTimerTask();
            if (null != locationClient) {
                UniSdkUtils.i(TAG, "stopLocation");
                locationClient.stopLocation();
                mInProcess = false;
                if (null != androidLocationManager) {
                    androidLocationManager.removeUpdates(this);
                }
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "stopLocation -> " + t);
        }
    }

    private void destroyLocation() {
        if (null != locationClient) {
            UniSdkUtils.i(TAG, "destroyLocation");
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private Timer timer;

    private LocationCheckTimerTaskImpl locationTimerTask;

    /**
     * Fans the location out to every handler. Each helper checks methodId itself, so only the ones
     * for that id act; an empty id makes them all skip. The location report is sent in every case,
     * with 0/0 coordinates for a null fix.
     */
    private void doItDirectly(AMapLocation p, String methodId) {
        UniSdkUtils.i(TAG, "doItDirectly: " + methodId);
        if (UniSdkUtils.isDebug) {
            UniSdkUtils.i(TAG, "doItDirectly -> location: " + p);
        }
        returnLocation(p, methodId);
        getNearby(p, methodId);
        getNearbyReqInfo(p, methodId);
        performOtherExtendMethod(p, methodId);
        LocationReporter.reportLocation("LocationManager.getLastKnownLocation & gaode", methodId
            , null == p ? 0f : p.getLongitude()
            , null == p ? 0f : p.getLatitude()
            , checkValid(p));
    }

    /**
     * Handles each AMap result on the worker. A null fix, or no pending method, only updates
     * mCachedLocation and leaves the lookup running. A retry call (fromRetry 1), a valid AMap fix,
     * or a valid Android last-known fix is dispatched at once. Anything else is stored and
     * rechecked by a timer task.
     */
    private void doAfterLocationReturn(AMapLocation p, int fromRetry) {
        try {
            mCachedLocation = p;
            if(null == p || TextUtils.isEmpty(mCachedMethodId)) {
                return;
            }

            // 至关重要，！！！
            mInProcessDelayExtend = 0;
            UniSdkUtils.i(TAG, "this is method task");

            // ===================== other =====================
            // 1
            boolean needHandleNow = false;
            if(1 == fromRetry) {
                needHandleNow = true;
            }

            // 2
            if(!needHandleNow) {
                if(!checkValid(p)) {
                    UniSdkUtils.d(TAG, "gaode location is invalid");

                    // 检测另外一个定位结果
					android.location.Location loc = getAndroidLocation();
                    if(!checkValid(loc)) {
                        UniSdkUtils.d(TAG, "android location is invalid");
                    } else {
                        needHandleNow = true;
                    }
                } else {
                    needHandleNow = true;
                }
            }
            UniSdkUtils.i(TAG, "executeNow: " + needHandleNow);

            // 3
            if(needHandleNow) {
                // Stopping first clears mInProcess and cancels the timer, so new calls start a
                // fresh lookup instead of being queued behind this one.
                stopLocation();
                doItDirectly(p, mCachedMethodId);
                mCachedMethodId = "";
            } else {
                // ===================== recheck =====================
                recheckCachedLocation = p;

                // A cancelled Timer cannot schedule again, and cancelTimerTask nulls the field, so
                // a fresh Timer is made after every stop.
                if (null == timer) {
                    timer = new Timer();
                }

                // 字节云测环境下复检次数更多
                int tryTimes = 1;
                if(1 == isByteCloudEnv) {
                    tryTimes = 4;
                }
                UniSdkUtils.i(TAG, "maxRecheckTimes: " + tryTimes);
                // Covers the whole recheck span plus one second. Example: tryTimes 1 gives 2000
                // ms; the cloud-test value 4 gives 5000 ms.
                mInProcessDelayExtend = (1000 * (tryTimes + 1));

                // 开启timerTask后，重复执行，直至超时
                locationTimerTask = new LocationCheckTimerTaskImpl(this, tryTimes);

                // First run after 1 s, then every second; the task gets this instance and
                // tryTimes.
                timer.schedule(locationTimerTask, 1000, 1000);
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "doAfterLocationReturn -> t: " + t);
        }
    }

    /**
     * Posts the stored recheck result back to the worker with arg1 = 1, so doAfterLocationReturn
     * dispatches it without checking validity again; this hop also moves the work off the Timer
     * thread.
     */
    protected void executeLocationReturn() {
        try {
            Message msg = Message.obtain(mWorkerHandler, CODE_AFTER_LOCATION_RETURN, recheckCachedLocation);
            msg.arg1 = 1;
            mWorkerHandler.sendMessage(msg);
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "executeLocationReturn -> t: " + t);
        }
    }

    /**
     * Timer.cancel drops all scheduled tasks; nulling the field makes the next recheck build a new
     * Timer.
     */
    protected void cancelTimerTask() {
        try {
            if (null != timer) {
                UniSdkUtils.d(TAG, "cancelTimerTask");
                timer.cancel();
                timer = null;
            }
        } catch (Throwable t) {
            UniSdkUtils.e(TAG, "cancelTimerTask -> t: " + t);
        }
    }


    /**
     * AMap delivers on its own thread, so the result, null included, is handed to the worker
     * looper where all request state is changed.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        UniSdkUtils.i(TAG, "onLocationChanged: " + location);
        if (location != null) {
            UniSdkUtils.i(TAG, "onReceiveLocation: accuracy=" + location.getAccuracy());
            UniSdkUtils.i(TAG, "onReceiveLocation: lat=" + location.getLatitude());
            UniSdkUtils.i(TAG, "onReceiveLocation: log=" + location.getLongitude());
        }
        Message msg = Message.obtain(mWorkerHandler, CODE_AFTER_LOCATION_RETURN, location);
        mWorkerHandler.sendMessage(msg);
    }

    /**
     * Stores the Wi-Fi list under "wifi"; excVer chooses which WifiListUtil source is used, and
     * every caller here passes true.
     */
    private void appendWifiList(JSONObject json, boolean excVer) {
        try {
            if (excVer) {
                json.putOpt("wifi", WifiListUtil.acquireSingleWifiList2(myCtx));
            } else {
                json.putOpt("wifi", WifiListUtil.getArray());
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendWifiList: " + json);
    }


    /**
     * 安卓系统定位接口回调
     */
    @Override
    public void onLocationChanged(android.location.Location location) {
        UniSdkUtils.i(TAG, "onLocationChanged: " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        UniSdkUtils.i(TAG, "onStatusChanged: " + provider + "/" + status + "/" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderDisabled: " + provider);
    }

    /**
     * Returns the newest valid last-known fix across enabled providers; on a timestamp tie the
     * provider seen first wins. Blacklisted devices consider only the network provider. A provider
     * that throws (for example SecurityException without permission) is skipped, and null comes
     * back when nothing qualifies.
     */
    protected android.location.Location getAndroidLocation() {
        UniSdkUtils.i(TAG, "getAndroidLocation");
        List<String> providers = androidLocationManager.getProviders(true);
        android.location.Location best = null;
        if (null != providers && !providers.isEmpty()) {
            for (String p : providers) {
                if (mInBlackList && !p.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                    // 黑名单设备只允许 NETWORK_PROVIDER的位置请求
                    continue;
                }
                try {
                    android.location.Location loc = androidLocationManager.getLastKnownLocation(p);
                    if (!checkValid(loc)) {
                        // 精确度问题引起无效
                        continue;
                    }
                    if (null != best && best.getTime() >= loc.getTime()) {
                        continue;
                    }
                    best = loc;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return best;
    }

    /**
     * A fix is valid only when its accuracy is non-zero and at most 5000, and neither latitude nor
     * longitude is exactly 0. Example: accuracy 30 at lat 0 is rejected, and accuracy 6000 is
     * rejected; an Android fix with no accuracy reports 0 and is rejected too.
     */
    protected static boolean checkValid(Location loc) {
        if(null != loc) {
            final float accuracy = loc.getAccuracy();
            return 0f != accuracy && accuracy <= MAX_VALID_ACCURACY && 0d != loc.getLatitude() && 0d != loc.getLongitude();

        }
        return false;
    }

    /**
     * Same rules as the Location overload, applied to AMap results.
     */
    private static boolean checkValid(AMapLocation loc) {
        if(null != loc) {
            final float accuracy = loc.getAccuracy();
            return 0f != accuracy && accuracy <= MAX_VALID_ACCURACY && 0d != loc.getLatitude() && 0d != loc.getLongitude();

        }
        return false;
    }

    @Override
    protected void doSepcialConfigVal(JSONObject json) {
        doConfigVal(json, "UNISDK_LBS_URL");
    }

    /**
     * 是否为黑名单内设备名字
     * @return
     */
    private static boolean isBlackListDeivces() {
        final String deviceName = Build.DEVICE + "#" + Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.BOARD + "#" + Build.MODEL;
        String upperCase = deviceName.toUpperCase(Locale.ROOT);
        for(String b : DEVICE_BLACK_LIST) {
            if(upperCase.contains(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolution order: the gameid given in the request, then the YY_GAMEID property, then
     * JF_GAMEID, which may itself be empty.
     */
    private static String getMyInnerGameId(String innerGid) {
        if(!TextUtils.isEmpty(innerGid)) {
            return innerGid;
        }
        String gid = SdkMgr.getInst().getPropStr("YY_GAMEID");
        if(!TextUtils.isEmpty(gid)) {
            return gid;
        }
        // 返回JF渠道
        return SdkMgr.getInst().getPropStr("JF_GAMEID");
    }


    /**
     * Picks which source's coordinates go into URLs and distance math; gaode is preferred whenever
     * both are present.
     */
    private static String getLocTag(JSONObject locJson) {
        if(null == locJson) {
            return null;
        }
        if(locJson.has("gaode")) {
            return "gaode";
        }
        if(locJson.has("android")) {
            return "android";
        }
        return null;
    }

    /**
     * Writes the answer into the incoming request JSON and echoes it back, so the caller's own
     * fields come back too. result and isLBSAuthorizationResult carry the same boolean, and
     * isLBSAuthorization is that boolean as 1 or 0. Any exception drops the reply silently.
     */
    private void returnPermissionEnable(JSONObject locJson) {
        //methodId=lbsAuthorization
        //返回（回调）
        //result=true/false
        //或
        //
        //
        //isLBSAuthorization=1/0
        //isLBSAuthorizationResult=true/false
        //isSystemLocationEnabled=true/false
        //
        //
        //respCode=xxx
        //respMsg=xxx

        try {
            // 内部有一个权限有效即可
            boolean result = hasOneLbsPermission();

            int lbsAuth = (result ? 1 : 0);
            locJson.putOpt("result", result);
            locJson.putOpt("isLBSAuthorization", lbsAuth);
            locJson.putOpt("isLBSAuthorizationResult", result);
            locJson.putOpt("isSystemLocationEnabled", checkSystemLocationEnable(myCtx));

            locJson.putOpt("respCode", 0);
            locJson.putOpt("respMsg", "suc");
            extendFuncCall(locJson.toString());
        } catch (Exception ignored) {
        }


    }

    /**
     * Only checks grant state, without checkPermission's rationale test. Example: COARSE granted
     * and FINE denied gives true.
     */
    private boolean hasOneLbsPermission() {
        // 内部有一个权限有效即可
        String[] reqPms = getRuntimePermissions();
        for (String pm : reqPms) {
            if (LegacyPermissionUtil.checkSelfPermission(myCtx, pm) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * Counts system location as on when either GPS or network is enabled; an exception counts as
     * off.
     */
    private static boolean checkSystemLocationEnable(Context ctx) {
        try {
            LocationManager locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            return locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "checkSystemLocationEnable -> e: " + e);
            return false;
        }

    }

    /**
     * 跳转系统设置页
     *
     * @param locJson
     */
    private void gotoLocationSetting(JSONObject locJson) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            UniSdkUtils.d(TAG, "gotoLocationSetting -> canGotoLocationSetting: " + canGotoLocationSetting);
            if (null == canGotoLocationSetting) {
                // 返回系统所有能够处理这个意图界面
                List<ResolveInfo> resolveInfoList = myCtx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (null != resolveInfoList && resolveInfoList.size() > 0) {
                    canGotoLocationSetting = true;
                } else {
                    canGotoLocationSetting = false;
                }
            }

            if (null != canGotoLocationSetting && canGotoLocationSetting) {
                HookManager.startActivity((Activity) myCtx, intent);

                locJson.putOpt("respCode", 0);
                locJson.putOpt("respMsg", "suc");
                extendFuncCall(locJson.toString());
            } else {
                locJson.putOpt("respCode", 999);
                locJson.putOpt("respMsg", "no location setting");
                extendFuncCall(locJson.toString());
            }

        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "gotoLocationSetting -> e: " + e);

            try {
                locJson.putOpt("respCode", 999);
                locJson.putOpt("respMsg", e.getMessage());
                extendFuncCall(locJson.toString());
            } catch (Exception ee) {
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds the user and role fields from SdkMgr properties, the platform and the device model; a
     * missing property is passed through as getPropStr returns it.
     */
    private void appendOtherInfo(JSONObject jsonObject) {
        // 额外补充执行登录动作获取到的信息
        try {
            JSONObject user = new JSONObject();
            user.putOpt("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            user.putOpt("udid", SdkMgr.getInst().getUdid());
            user.putOpt("uid", SdkMgr.getInst().getPropStr("UIN"));
            user.putOpt("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            user.putOpt("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            user.putOpt("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));
            jsonObject.putOpt("user", user);

            JSONObject sysInf = new JSONObject();
            sysInf.putOpt("platform", "android");
            jsonObject.putOpt("system", sysInf);

            jsonObject.putOpt("model", Build.MANUFACTURER+"#"+Build.BRAND+"#"+Build.MODEL);

        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendOtherInfo: " + jsonObject);
    }

    /**
     * Builds base/v1/neighbor, then the non-zero query fields, then lat/log from the preferred
     * source and gameid. When no '?' appears, the first '&' becomes '?'. Example: distance 500
     * with all else zero gives ?distance=500&lat=..&log=..&gameid=g; all zero gives
     * ?lat=..&log=..&gameid=g. For getReqInfo the neighbor segment is swapped for the literal
     * shown.
     */
    private void appendReqUrl(JSONObject jsonObject, String methodId) {
        try {
            String url = getReqUrl() + "/" + "neighbor" + getNearbyQueryParam();
            JSONObject locJsObj = jsonObject.optJSONObject("location");
            String locTag = getLocTag(locJsObj);
            if(!TextUtils.isEmpty(locTag)) {
                JSONObject expectLocObj = locJsObj.optJSONObject(locTag);
                url += ("&lat=" + expectLocObj.optDouble("lat") + "&log=" + expectLocObj.optDouble("log"));
            }
            url += ("&" + "gameid" + "=" + getMyInnerGameId(mCachedGameId));
            if (!url.contains("?")) {
                url = url.replaceFirst("&", "?");
            }
            jsonObject.putOpt("reqUrl", METHOD_GET_REQ.equalsIgnoreCase(methodId) ? url.replace("/neighbor", "/xxxxxx") : url);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendReqUrl: " + jsonObject);
    }

    /**
     * Builds {location:{android,gaode}, respCode, respMsg} from the Android last-known fix and the
     * AMap fix p. Each source is added only when checkValid passes. When the flag is true, flat
     * lat/log/accuracy are added as well; gaode is written after android, so it wins. respCode is
     * 0 if either source was valid, otherwise 1000.
     */
    private JSONObject acquireBaseLocationObject(final AMapLocation p, boolean requestPermission) {
		UniSdkUtils.i(TAG, "acquireBaseLocationObject");


		JSONObject jsonObject = new JSONObject();


		UniSdkUtils.i(TAG, "before getAndroidLocation()");
		android.location.Location myLoc = getAndroidLocation();
		UniSdkUtils.i(TAG, "after getAndroidLocation()-" + myLoc);

		// result
        boolean hasRet = false;

        // loc
        JSONObject locJson = new JSONObject();

        // android
		if(checkValid(myLoc)) {
            // Hands the valid Android fix to LocationReporter as the secondary location.
            LocationReporter.setSecondaryLocation(myLoc);

			hasRet = true;

			try {
				JSONObject android = new JSONObject();
				android.putOpt("lat", myLoc.getLatitude());
				android.putOpt("log", myLoc.getLongitude());
				android.putOpt("accuracy", myLoc.getAccuracy());
				android.putOpt("provider", myLoc.getProvider());

                locJson.putOpt("android", android);

                if (requestPermission) {
                    locJson.putOpt("lat", myLoc.getLatitude());
                    locJson.putOpt("log", myLoc.getLongitude());
                    locJson.putOpt("accuracy", myLoc.getAccuracy());
                }
			} catch (Exception e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
			}
		}

		// gaode
		if(checkValid(p)) {
			hasRet = true;

			try {
				JSONObject gaode = new JSONObject();
				gaode.putOpt("lat", p.getLatitude());
				gaode.putOpt("log", p.getLongitude());
                gaode.putOpt("addr", p.getAddress());
				gaode.putOpt("accuracy", p.getAccuracy());

                locJson.putOpt("gaode", gaode);

                if (requestPermission) {
                    locJson.putOpt("lat", p.getLatitude());
                    locJson.putOpt("log", p.getLongitude());
                    locJson.putOpt("addr", p.getAddress());
                    locJson.putOpt("accuracy", p.getAccuracy());
                }
			} catch (Exception e) {
				UniSdkUtils.w(TAG, "" + e.getMessage());
			}
		}

		try {
			if (hasRet) {
				jsonObject.putOpt("location", locJson);
				jsonObject.putOpt("respCode", 0);
				jsonObject.putOpt("respMsg", "suc");
			} else {
				jsonObject.putOpt("respCode", 1000);
				jsonObject.putOpt("respMsg", "未获取到有效定位信息");

			}
		} catch (Exception e) {
			UniSdkUtils.w(TAG, "" + e.getMessage());
		}
		UniSdkUtils.i(TAG, "base loc: " + jsonObject);
		return jsonObject;
	}

    /**
     * Answers getLocation (matched case-insensitively) with the flat coordinates as well; the
     * reply's methodId is always the exact string "getLocation".
     */
    private void returnLocation(AMapLocation p, String methodId) {
        if (METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {
            UniSdkUtils.i(TAG, "returnLocation: " + p);
            JSONObject jsonObject = acquireBaseLocationObject(p, true);
             try {
                jsonObject.putOpt("methodId", "getLocation");
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);

            extendFuncCall(jsonObject.toString());
        }
    }

    /**
     * Walks key/value pairs and skips any value equal to "0". Example: distance 1000, limit 20,
     * period 0, cursor 0, serverid "0" gives "?distance=1000&limit=20". When every value is "0"
     * the result is "", with no '?'.
     */
    private String getNearbyQueryParam() {
        final String[] kvArr = new String[] {"distance", mDistance + "", "period", mPeriod + "", "limit", mLimit + "",
                "cursor", mCursor + "", "serverid", mServerId + ""};
        String ret = null;
        StringBuilder sbd = new StringBuilder();
        for (int i = 0; i < kvArr.length; i += 2) {
            if ("0".equals(kvArr[i + 1])) {
                continue;
            }

            if(sbd.length() > 0) {
                sbd.append("&");
            }
            sbd.append(kvArr[i]);
            sbd.append("=");
            sbd.append(kvArr[i + 1]);
        }
        ret = sbd.toString();
        if(sbd.length() > 0) {
            ret = "?" + ret;
        }
        return ret;
    }

    /**
     * Builds the payload and always posts it to the main thread, even when no valid fix exists;
     * ConnectServTask then answers 1000 if "location" is missing. The location used is remembered
     * for paging, even when it is null.
     */
    private void getNearby(AMapLocation p, String methodId) {
        if (METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
            // 翻页时沿用上一次的定位结果
            if (0 != mCursor && null != mPreNearbyLocation) {
                p = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getNearby: " + p);
            JSONObject jsonObject = acquireBaseLocationObject(p, false);
            appendWifiList(jsonObject, true);
            appendOtherInfo(jsonObject);
            mPreNearbyLocation = p;
            Message msg = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the request data (payload and reqUrl) to the caller instead of contacting the
     * server. The extras and the paging location are added only when a valid fix produced
     * "location".
     */
    private void getNearbyReqInfo(AMapLocation p, String methodId) {
        if (METHOD_GET_NEARBY_REQ.equalsIgnoreCase(methodId) || METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
            // 翻页时沿用上一次的定位结果
            if (0 != mCursor && null != mPreNearbyLocation) {
                p = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getReqInfo: " + p);
            JSONObject jsonObject = acquireBaseLocationObject(p, false);
            if (jsonObject.has("location")) {
                appendWifiList(jsonObject, true);
                appendOtherInfo(jsonObject);
                appendReqUrl(jsonObject, methodId);
                mPreNearbyLocation = p;
            }
            try {
                jsonObject.putOpt("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);

            extendFuncCall(jsonObject.toString());
        }
    }

    /**
     * Custom server methods outside the whitelist. For lbsCommonReq the methodId is replaced by
     * the serverName from the request, and MainHandler uses that methodId as the URL path segment.
     */
    private void performOtherExtendMethod(AMapLocation p, String methodId) {
        if (!TextUtils.isEmpty(methodId) && !sMethodSet.contains(methodId)) {
            UniSdkUtils.i(TAG, "performOtherExtendMethod: " + p);
            JSONObject jsonObject = acquireBaseLocationObject(p, false);
            appendWifiList(jsonObject, true);
            appendOtherInfo(jsonObject);
            appendReqUrl(jsonObject, methodId);
            try {
                // 通用请求使用上层指定的服务接口名
                jsonObject.putOpt("methodId", "lbsCommonReq".equals(methodId) ? mCachedServerName : methodId);
                UniSdkUtils.d(TAG, "performOtherExtendMethod -> jsonObject: " + jsonObject);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            Message msg = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * The UNISDK_LBS_URL set on SdkMgr overrides this channel's own value, which falls back to
     * URL_TEST. One trailing slash is removed before the version is added; for example "base/"
     * becomes "base/v1".
     */
    private String getReqUrl() {
        String url = getPropStr("UNISDK_LBS_URL", URL_TEST);
        url = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL", url);

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url += "/" + SERV_API_VERSION;
        return url;
    }

    /**
     * Performs one server call: doInBackground sends the request and parses the reply, and
     * onPostExecute returns it through extendFuncCall tagged with mMethodId. It holds the SDK only
     * weakly, so a pending task does not keep it alive.
     */
    static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject> {

        private final WeakReference<SdkAmapLocation> mRef;

        private final String mToken;
        private String mUrl;
        private final String mMethodId;

        ConnectServTask(SdkAmapLocation self, String url, String methodId) {
            UniSdkUtils.i(TAG, "ConnectServTask init");
            this.mRef = new WeakReference<>(self);
            this.mUrl = url;
            // Appends gameid with '?' or '&' depending on whether the URL already has a query, so
            // later '&'-joined parameters stay well formed.
            this.mUrl += ((url.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(self.mCachedGameId));
            this.mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
            this.mMethodId = methodId;
        }

        /**
         * Copies the extra request keys into the body without overwriting existing keys, then
         * clears the map so they apply to one request only.
         */
        private void appendOtherParams(JSONObject body) throws JSONException {
            SdkAmapLocation sdkAmapLocation = mRef.get();
            if (null != sdkAmapLocation) {
                Iterator<Map.Entry<String, Object>> it = sdkAmapLocation.mOtherParams.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    if (!body.has(entry.getKey())) {
                        body.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                sdkAmapLocation.mOtherParams.clear();
            }
        }

        /**
         * Produces "&k=v" for each entry and then clears the map; it runs only when the body has a
         * recognised location tag.
         */
        private String getOtherQueryParams() {
            StringBuilder sbd = new StringBuilder();
            SdkAmapLocation sdkAmapLocation = mRef.get();
            if(null != sdkAmapLocation) {
                Iterator<Map.Entry<String, Object>> it = sdkAmapLocation.mOtherQueryParams.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    sbd.append("&");

                    sbd.append(entry.getKey());
                    sbd.append("=");
                    sbd.append(entry.getValue());
                }
                sdkAmapLocation.mOtherQueryParams.clear();
            }
            return sbd.toString();
        }


        /**
         * A getNearby call needs a token, or an empty object comes back. The method is GET for
         * weather and null otherwise, unless the request set a requestMethod. The request is sent
         * only with a location, a live SDK instance and a network connection, otherwise respCode
         * 1000. If the reply cannot be parsed, an empty object is returned.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... config) {
            UniSdkUtils.i(TAG, "ConnectServTask doInBackground");

            JSONObject result = new JSONObject();
            if(null == config || 0 == config.length) {
                UniSdkUtils.e(TAG, "no valid json object passed.");
                return result;
            }

            // 输入限制
            if (METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId) && TextUtils.isEmpty(mToken)) {
                UniSdkUtils.e(TAG, "no valid X_LBS_TOKEN.");
                return result;
            }

            JSONObject body = config[0];

            String useMethod = null;
            if (METHOD_WEATHER.equals(mMethodId)) {
                // 天气请求走get
                useMethod = "GET";
            }

            UniSdkUtils.d(TAG, "mCachedRequestMethod: " + mCachedRequestMethod);
            // 根据外部配置，优先使用
            if (!TextUtils.isEmpty(mCachedRequestMethod)) {
                useMethod = mCachedRequestMethod;
            }


            SdkAmapLocation sdkAmapLocation = mRef.get();
            if(body.has("location") && null != sdkAmapLocation && UniSdkUtils.isNetworkAvailable(sdkAmapLocation.myCtx)) {
                try {
                    appendOtherParams(body);

                    // 请求url加上经纬度
                    JSONObject loc = body.optJSONObject("location");
                    String locTag = getLocTag(loc);
                    if(!TextUtils.isEmpty(locTag)) {
                        JSONObject expectLocObj = loc.optJSONObject(locTag);
                        // The lat/log and the extra query parameters are added only when a source
                        // tag exists; otherwise the extras stay in mOtherQueryParams for a later
                        // request.
                        mUrl += ("&lat=" + expectLocObj.optDouble("lat") + "&log=" + expectLocObj.optDouble("log") + getOtherQueryParams());
                    }

                    String ret = HttpReqUtil.doHttpReq(mUrl, mToken, body.toString(), useMethod);
                    // 提供距离计算
                    JSONObject receivedJsonObj = new JSONObject(ret);
                    // Assigned before the distance step, so a failure while computing distances
                    // still returns the parsed server reply.
                    result = receivedJsonObj;
                    calculateDistances(body, receivedJsonObj);
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }
            } else {
                try {
                    result.putOpt("respCode", 1000);
                    result.putOpt("respMsg", "未获取到有效定位信息");
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            UniSdkUtils.i(TAG, "post, config=" + result);
            if (TextUtils.isEmpty(mMethodId)) {
                return;
            }

            try {
                result.putOpt("methodId", mMethodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            SdkAmapLocation sdkAmapLocation = mRef.get();
            if(null != sdkAmapLocation) {
                sdkAmapLocation.extendFuncCall(result.toString());
            }

        }

        /**
         * Adds a "distance" field, in metres from Location.distanceTo, to each entry in "results",
         * measured from the sender's preferred source. Every entry must carry a location object;
         * if one does not, the exception ends the loop and the caller keeps the reply as far as it
         * got.
         */
        private void calculateDistances(JSONObject postBody, JSONObject receivedJsonObj) throws Exception{
            if(null == receivedJsonObj || !receivedJsonObj.has("results")) {
                UniSdkUtils.w(TAG, "no calculate dist");
                return;
            }
            // locObj
            JSONObject locObj = postBody.optJSONObject("location");
            String locTag = getLocTag(locObj);
            if(TextUtils.isEmpty(locTag)) {
                UniSdkUtils.w(TAG, "not found src location tag");
                return;
            }
            JSONObject detailLocObj = locObj.optJSONObject(locTag);
            Location myLocation = new Location(locTag);
            myLocation.setLatitude(detailLocObj.optDouble("lat"));
            myLocation.setLongitude(detailLocObj.optDouble("log"));
            // dest
            JSONArray jsonArray = receivedJsonObj.optJSONArray("results");
            for(int i = 0; i != jsonArray.length(); ++i) {
                final JSONObject item = jsonArray.optJSONObject(i);
                JSONObject loc = item.optJSONObject("location");
                Location destLocObj = new Location("server");
                destLocObj.setLatitude(loc.optDouble("lat"));
                destLocObj.setLongitude(loc.optDouble("log"));

                item.putOpt("distance", myLocation.distanceTo(destLocObj));
            }
        }
    }

    /**
     * Runs on the main looper, so each ConnectServTask is created and started from the main
     * thread, which AsyncTask requires. Each code picks the URL path: neighbor with the paging
     * query, location, or the payload's methodId.
     */
    static class MainHandler extends Handler {

        private final WeakReference<SdkAmapLocation> mRef;

        MainHandler(Looper main, SdkAmapLocation self) {
            super(main);
            this.mRef = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            final SdkAmapLocation sdkAmapLocation = mRef.get();
            if (null == sdkAmapLocation) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }
            switch (msg.what) {
                case CODE_GET_NEIGHBOUR: {
                    new ConnectServTask(sdkAmapLocation, sdkAmapLocation.getReqUrl() + "/" + "neighbor" + sdkAmapLocation.getNearbyQueryParam(), METHOD_GET_NEARBY
                    ).execute((JSONObject) msg.obj);
                    break;
                }
                case CODE_REPORT_LOC: {
                    // ====================================================
                    // 上报位置
                    new ConnectServTask(sdkAmapLocation, sdkAmapLocation.getReqUrl() + "/" + "location", null
                    ).execute((JSONObject) msg.obj);
                    break;
                }
                case CODE_PERFORM_OTHER_METHOD: {
                    JSONObject pmJson = (JSONObject)msg.obj;
                    String methodId = pmJson.optString("methodId");
                    String url = sdkAmapLocation.getReqUrl() + "/" + methodId;
                    new ConnectServTask(sdkAmapLocation, url
                            , methodId).execute
                            (pmJson);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs every request step in order on the worker looper. While the app is in the background,
     * every message is dropped, including queued retries and location results.
     */
    static class WorkerHandler extends Handler {

        private final WeakReference<SdkAmapLocation> mRef;

        WorkerHandler(Looper worker, SdkAmapLocation self) {
            super(worker);
            this.mRef = new WeakReference<>(self);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkAmapLocation sdkAmapLocation = mRef.get();
            if (null == sdkAmapLocation) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }

            if (sdkAmapLocation.mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            switch (msg.what) {
                case CODE_EXTEND_FUNC: {
                    // ====================================================
                    String params = (String) msg.obj;
                    sdkAmapLocation.workerExtendFunc(params);


                    break;
                }
                case CODE_DIRECT_EXTEND: {
                    String methodId = (String) msg.obj;
                    // Dispatches a queued call with the freshest AMap result available at that
                    // moment, which may still be null.
                    sdkAmapLocation.doItDirectly(sdkAmapLocation.mCachedLocation, methodId);

                    break;
                }
                case CODE_DIRECT_GET_NEARBY: {
                    String methodId = (String) msg.obj;
                    sdkAmapLocation.doItDirectly(sdkAmapLocation.mPreNearbyLocation, methodId);

                    break;
                }
                case CODE_AFTER_LOCATION_RETURN: {
                    // arg1 is 0 for AMap callbacks and 1 for retries posted by
                    // executeLocationReturn.
                    sdkAmapLocation.doAfterLocationReturn((AMapLocation) msg.obj, msg.arg1);

                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Runs the getprop shell command and returns its first output line, trimmed; any failure
     * returns "", which startLocation treats as not set.
     */
    private static String getSystemProperty(String name){
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop "+name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()),1024);
            String ret = input.readLine();
            return ret.trim();
        }
        catch(Exception ex){
            UniSdkUtils.e(TAG, "getSystemProperty -> e: " + ex);
        }
        finally{
            if(input!=null){
                try {
                    input.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return "";
    }
}
