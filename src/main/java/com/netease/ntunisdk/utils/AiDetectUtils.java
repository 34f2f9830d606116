/*
 * Helpers around an identify dialog: they forward client logs and server API records to
 * ClientLogAgent when that library is present, convert JSON into maps, sign outgoing HTTP
 * requests, and build the IdentifyUI style. The dialog is assembled in steps on a shared
 * IdentifyUIData: addIdentifyUIDataColor copies colour and close-style properties from the SDK,
 * addIdentifyUIDataBitmap loads logo and background images from assets, and getIdentifyUI turns
 * the filled object into an IdentifyUI. Logging calls return false without sending anything when
 * ClientLogAgent is missing or disabled. The image helpers return null rather than throw when an
 * asset cannot be read.
 */
package com.netease.ntunisdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.WindowManager;

import com.netease.gl.glidentify.bean.IdentifyUI;
import com.netease.gl.glidentify.constant.CloseIconStyle;
import com.netease.mcount.ClientLogAgent;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AiDetectUtils {

    /**
     * Evaluated once when the class initialises; if the mcount library is absent this stays false
     * for the rest of the process and logging does nothing.
     */
    private static final boolean IS_MCOUNT_EXIST = isClassInstalled("com.netease.mcount.ClientLogAgent");
    private static final String SUB_CHANNEL = "aidetect";

    private AiDetectUtils() {
    }

    public static boolean isMCountDisabled() {
        // The short-circuit keeps ClientLogAgent from being touched when its class could not be
        // loaded.
        return !IS_MCOUNT_EXIST || ClientLogAgent.getInst().isDisabled();
    }

    /**
     * Returns true once the fields are handed to ClientLogAgent, not after they are stored; false
     * means nothing was sent.
     */
    public static boolean saveClientLog(Context context,
                                        Map<String, Object> fields) {
        if (isMCountDisabled()) {
            return false;
        }

        ClientLogAgent.getInst().saveClientLog(context, fields);
        return true;
    }

    /**
     * Records a server call under the fixed sub-channel "aidetect"; args and result are passed
     * through untouched.
     */
    public static boolean saveServerApi(Context context, String url, Object[] args,
                                        Map<String, Object> result) {
        if (isMCountDisabled()) {
            return false;
        }

        ClientLogAgent.getInst().saveServerApi(context, SUB_CHANNEL,
                url, args, result);
        return true;
    }

    /**
     * Class.forName also initialises the class. Any Throwable, linkage errors included, counts as
     * not installed and is printed.
     */
    public static boolean isClassInstalled(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Map<String, Object> json2Map(JSONObject json) {
        Map<String, Object> ret = new HashMap<>();
        addJson2Map(ret, json);
        return ret;
    }

    /**
     * Copies every top-level key of json into map, replacing entries with the same key; nested
     * objects and arrays stay as JSONObject or JSONArray values rather than being converted. A
     * null json leaves map unchanged.
     */
    public static void addJson2Map(Map<String, Object> map, JSONObject json) {
        if (json == null) {
            return;
        }

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = json.get(key);
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the base SDK version is exactly 1.8.5, case ignored, or the interface-protection
     * feature is on; this picks the signing scheme in addJFGasSign.
     */
    public static boolean isSupportXGasNonceSign() {
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /**
     * Adds a signature header for queueItem's method and url plus body, keyed by jfAdid. The newer
     * path delegates to ApiRequestUtil.addSecureHeader with its last flag false, whereas
     * ChannelAASUtils passes true. The legacy path builds the sign source, HMAC-SHA256s it with
     * jfAdid and stores the result under X-Client-Sign. Errors from either path propagate to the
     * caller.
     */
    public static void addJFGasSign(HTTPQueue.QueueItem queueItem, String body, Map<String, String> header, String jfAdid) throws Exception {
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(header, jfAdid, queueItem.method, queueItem.url, body, false);
        } else {
            String sign = Crypto.getSignSrc(queueItem.method, queueItem.url, body);
            String signature = Crypto.hmacSHA256Signature(jfAdid, sign);
            header.put("X-Client-Sign", signature);
        }
    }

    /**
     * Copies eleven SDK properties into data by their key constants, the close style among them;
     * values are stored without validation and reach getIdentifyUI unchanged.
     */
    public static void addIdentifyUIDataColor(SdkBase sdk, IdentifyUIData data) {
        data.dialogBgColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_BG_COLOR);
        data.dialogCloseStyle = sdk.getPropStr(IdentifyUIData.AIDETECT_CLOSE_ICON_STYLE);
        data.contentBgColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_DESCRIPTION_BG_COLOR);
        data.contentTitleColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_DESCRIPTION_TITLE_COLOR);
        data.contentColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_DESCRIPTION_COLOR);
        data.contentHighColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_DESCRIPTION_HIGHLIGHT_COLOR);
        data.scrollbarColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_DESCRIPTION_SCROLLBAR_COLOR);
        data.confirmBgColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_PRIMARY_BTN_BG_COLOR);
        data.confirmTextColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_PRIMARY_BTN_TEXT_COLOR);
        data.cancelBgColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_SKIP_BTN_BG_COLOR);
        data.cancelTextColor = sdk.getPropStr(IdentifyUIData.AIDETECT_CONFIG_ALERT_SKIP_BTN_TEXT_COLOR);
    }

    /**
     * Images come from the assets folder aidetect_ui/. The background file depends on the
     * orientation at the moment of this call, so a later rotation does not reload it. Missing or
     * undecodable files leave the fields null.
     */
    public static void addIdentifyUIDataBitmap(Context context, IdentifyUIData data) {
        data.dialogLogoBitmap = getBitmap(context, IdentifyUIData.AIDETECT_UI_DIR + "dialogLogo.png");
        if (isLandscape(context)) {
            data.dialogBgBitmap = getBitmap(context, IdentifyUIData.AIDETECT_UI_DIR + "dialogBg_land.png");
        } else {
            data.dialogBgBitmap = getBitmap(context, IdentifyUIData.AIDETECT_UI_DIR + "dialogBg.png");
        }
    }

    public static IdentifyUI getIdentifyUI(IdentifyUIData data) {
        IdentifyUI.Builder identifyUIBuilder = new IdentifyUI.Builder();
        identifyUIBuilder.setDialogLogo(data.dialogLogoBitmap);
        // Only "0" and "1" map to a close icon; any other value, null included, skips the setter
        // and leaves the builder's own default.
        if ("0".equals(data.dialogCloseStyle)) {
            identifyUIBuilder.setDialogCloseStyle(CloseIconStyle.WHITE);
        } else if ("1".equals(data.dialogCloseStyle)) {
            identifyUIBuilder.setDialogCloseStyle(CloseIconStyle.BLACK);
        }
        identifyUIBuilder.setDialogBg(data.dialogBgBitmap);
        identifyUIBuilder.setDialogBgColor(data.dialogBgColor);
        identifyUIBuilder.setDialogContentBgColor(data.contentBgColor);
        identifyUIBuilder.setDialogContentTitleColor(data.contentTitleColor);
        identifyUIBuilder.setDialogContentTextColor(data.contentColor);
        identifyUIBuilder.setDialogContentTextHighlightColor(data.contentHighColor);
        identifyUIBuilder.setDialogScrollbarColor(data.scrollbarColor);
        identifyUIBuilder.setDialogConfirmBtnBgColor(data.confirmBgColor);
        identifyUIBuilder.setDialogConfirmBtnTextColor(data.confirmTextColor);
        identifyUIBuilder.setDialogCancelBtnBgColor(data.cancelBgColor);
        identifyUIBuilder.setDialogCancelBtnTextColor(data.cancelTextColor);
        return identifyUIBuilder.build();
    }

    /**
     * try-with-resources closes the asset stream on every path. An IOException, such as a missing
     * file, yields null, and decodeStream itself returns null for data it cannot decode.
     */
    public static Bitmap getBitmap(Context context, String imgPath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assetManager.open(imgPath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Compares display width and height in pixels: 1920x1080 gives true, 1080x1920 false, and a
     * square display counts as portrait. If the window service or display lookup throws, landscape
     * is assumed.
     */
    public static boolean isLandscape(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            return point.x > point.y;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Mutable holder passed between the three dialog-building steps; the public constants are
     * property keys handed to getPropStr, and the private directory constant prefixes asset paths.
     */
    public static class IdentifyUIData {

        private static final String AIDETECT_UI_DIR = "aidetect_ui/";

        public static final String AIDETECT_CONFIG_ALERT_BG_COLOR = "AIDETECT_CONFIG_ALERT_BG_COLOR";
        public static final String AIDETECT_CLOSE_ICON_STYLE = "AIDETECT_CLOSE_ICON_STYLE";
        public static final String AIDETECT_CONFIG_ALERT_DESCRIPTION_BG_COLOR = "AIDETECT_CONFIG_ALERT_DESCRIPTION_BG_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_DESCRIPTION_TITLE_COLOR = "AIDETECT_CONFIG_ALERT_DESCRIPTION_TITLE_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_DESCRIPTION_COLOR = "AIDETECT_CONFIG_ALERT_DESCRIPTION_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_DESCRIPTION_HIGHLIGHT_COLOR = "AIDETECT_CONFIG_ALERT_DESCRIPTION_HIGHLIGHT_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_DESCRIPTION_SCROLLBAR_COLOR = "AIDETECT_CONFIG_ALERT_DESCRIPTION_SCROLLBAR_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_PRIMARY_BTN_BG_COLOR = "AIDETECT_CONFIG_ALERT_PRIMARY_BTN_BG_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_PRIMARY_BTN_TEXT_COLOR = "AIDETECT_CONFIG_ALERT_PRIMARY_BTN_TEXT_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_SKIP_BTN_BG_COLOR = "AIDETECT_CONFIG_ALERT_SKIP_BTN_BG_COLOR";
        public static final String AIDETECT_CONFIG_ALERT_SKIP_BTN_TEXT_COLOR = "AIDETECT_CONFIG_ALERT_SKIP_BTN_TEXT_COLOR";

        /**
         * Meaningful only as "0" or "1"; see getIdentifyUI.
         */
        public String dialogCloseStyle;
        public String dialogBgColor;
        public String contentBgColor;
        public String contentTitleColor;
        public String contentColor;
        public String contentHighColor;
        public String scrollbarColor;
        public String confirmBgColor;
        public String confirmTextColor;
        public String cancelBgColor;
        public String cancelTextColor;
        /**
         * Filled by addIdentifyUIDataBitmap; null when the asset could not be read.
         */
        public Bitmap dialogLogoBitmap;
        public Bitmap dialogBgBitmap;
    }
}
