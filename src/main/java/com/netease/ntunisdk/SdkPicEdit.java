/*
 * Adds a media picker and album saver to the SDK plugin framework as its own channel, with no
 * login or payment of its own. Requests arrive as JSON strings through extendFunc. openCamera and
 * openAlbum launch PicLibActivity for a result. saveAlbum copies one existing file into the media
 * album, first asking for storage write permission if it is missing. The request JSON is kept in a
 * field so that the later activity-result or permission-result callback can add result, counts and
 * per-item data to it and send that same object back through extendFuncCall, with result 1 for
 * success, 2 for failure and 0 for a cancelled pick.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.view.Alerter;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy.MediaType;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils.MediaRelative;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkPicEdit extends SdkBase {
    private static final String TAG = "SdkPicEdit";
    private static final String UNI_VERSION = "1.2.1";
    private static final String VERSION = "1.2.1";
    private static final String CHANNEL = "pic_edit";
    /**
     * The mask keeps the request code within 0..65535, and it is non-negative even if Math.abs
     * leaves a hash unchanged. sdkOnActivityResult compares against this same constant to
     * recognise the picker's result.
     */
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xFFFF;

    /**
     * Holds the request of the most recent openCamera or openAlbum call until its activity result
     * comes back. A second open before that result replaces it, so only the newer request is
     * answered.
     */
    private JSONObject jsonCache;
    /**
     * savedJsonInput, savedMediaType and savedPath are set together by saveMedia2Album. They are
     * read later by the permission callbacks and by handleSaving, so they must be filled before
     * any permission request is made.
     */
    private JSONObject savedJsonInput;
    private MediaType savedMediaType;
    private String savedPath;

    @Override
    protected String getUniSDKVersion() {
        return UNI_VERSION;
    }

    public SdkPicEdit(Context actv) {
        super(actv);

        // These feature flags mark the channel as a secondary one that needs no payment. The
        // login, order and manager overrides below are left empty for the same reason.
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(CHANNEL, true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void init(OnFinishInitListener initListener) {
        if (initListener != null) {
            initListener.finishInit(0);
        }
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String content) {
        UniSdkUtils.d(TAG, "extendFunc json content: " + content);
        try {
            JSONObject json = new JSONObject(content);
            String methodId = json.optString("methodId");
            switch (methodId) {
                case "saveAlbum":
                    saveMedia2Album(json);
                    break;
                case "openCamera":
                case "openAlbum":
                    toPicLibActivity(json);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PicLibActivity.REQUEST_STORAGE) {
            // On denial, checkResult becomes 1 if any permission reports that no rationale should
            // be shown. In Android this is the state the code's own comment calls "don't ask
            // again". Only in that case is the user shown a dialog or toast.
            if (!OtherUtils.isPermissionsGranted(grantResults)) {
                int checkResult = 0;
                for (String perm : permissions) {
                    boolean showReq = ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, perm);
                    if (!showReq) {
                        // 如果是要求不再申请了，直接走下面的后处理
                        checkResult = 1;
                        break;
                    }
                }

                // A tips value of 1 shows a dialog whose button sends the failure. A value of 0
                // shows a long toast and fails at once. Any other value fails without a message.
                // The text can be replaced through the named property and otherwise comes from a
                // string resource.
                int enableUniSdkPermissionTips = SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0);
                String default_tips = ResUtil.getString(myCtx, "picedit_reject_permission_of_storage_write_tip");
                String propName = "UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS";
                String toastContent = SdkMgr.getInst().getPropStr(propName, default_tips);

                if (enableUniSdkPermissionTips == 1 && checkResult != 0) {
                    String gotIt = ResUtil.getString(myCtx, "picedit_got_it");
                    new Alerter(myCtx).showDialog(null, toastContent, gotIt, (dialog, which) -> {
                        noWritePermission2Save(2);
                    }, null, null, null);

                } else {
                    if (enableUniSdkPermissionTips == 0 && checkResult != 0) {
                        ((Activity) myCtx).runOnUiThread(() -> Toast.makeText(myCtx, toastContent, Toast.LENGTH_LONG).show());
                    }
                    noWritePermission2Save(2);
                }
            } else {
                // Permission was granted, so the save that was held back in the saved fields now
                // runs.
                handleSaving();
            }
        }
    }

    /**
     * Sends the no-permission failure (code 8) for the pending save by writing into
     * savedJsonInput, so saveMedia2Album must have run first. Callers pass result 2. If building
     * the reply fails, result 2 is still set and the callback is still made.
     */
    private void noWritePermission2Save(int result) {
        try {
            JSONObject data = new JSONObject();
            data.put("code", 8);
            data.put("complete", true);
            data.put("index", 1);
            data.put("error", "无写入权限");
            data.put("success", false);

            savedJsonInput.put("data", data);
            savedJsonInput.put("result", result);
            savedJsonInput.put("platform", "android");
            savedJsonInput.put("allNum", 1);
            savedJsonInput.put("imageNum", 0);
            savedJsonInput.put("videoNum", 0);
        } catch (Exception e) {
            try {
                savedJsonInput.put("result", 2);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        callback(savedJsonInput.toString());

    }

    private void saveMedia2Album(JSONObject json) {
        // Checks the file and type before saving. An existing file with type image or video goes
        // on to the permission check and the save. A missing file fails with code 5. An existing
        // file of any other type fails with code 99. Each failure answers straight away on the
        // calling thread.
        UniSdkUtils.d(TAG, "saveMedia2Album");
        String path = json.optString("path");
        String mediaType = json.optString("type");

        MediaType type = null;
        if (mediaType.equals("image")) {
            type = MediaType.SINGLE_FRAME_IMAGE;
        } else if (mediaType.equals("video")) {
            type = MediaType.VIDEO;
        }

        File file = new File(path);

        try {
            JSONObject jsonObject = new JSONObject();

            // The fields are stored before any permission request, because the permission callback
            // and the dialog's cancel button both read them later.
            if (file.exists() && type != null) {
                savedMediaType = type;
                savedJsonInput = json;
                savedPath = path;

                // With tips enabled, a dialog explains the need before the system request.
                // Cancelling it fails at once with result 2 and skips the system prompt.
                if (!OtherUtils.checkPermission(myCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {  // 没有权限则申请
                    UniSdkUtils.d(TAG, "saveMedia2Album -> no permission");
                    int enableUniSdkPermissionTips = SdkMgr.getInst().getPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 0);
                    if (enableUniSdkPermissionTips == 1) {
                        String default_w_tips = ResUtil.getString(myCtx, "picedit_need_permission_of_storage_write");
                        String propName = "UNISDK_PIC_EDIT_W_PERMISSION_TIPS";
                        String content = SdkMgr.getInst().getPropStr(propName, default_w_tips);

                        String gotIt = ResUtil.getString(myCtx, "picedit_got_it");
                        String cancel = ResUtil.getString(myCtx, "picedit_cancel");
                        new Alerter(myCtx).showDialog(null, content, gotIt, (dialog, which) -> {
                            ActivityCompat.requestPermissions((Activity) myCtx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PicLibActivity.REQUEST_STORAGE);
                        }, cancel, (dialog, which) -> {
                            noWritePermission2Save(2);
                        }, null);

                    } else {
                        ActivityCompat.requestPermissions((Activity) myCtx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PicLibActivity.REQUEST_STORAGE);
                    }
                } else {
                    handleSaving();
                }
            } else if (!file.exists()) {
                jsonObject.put("code", 5);
                jsonObject.put("complete", true);
                jsonObject.put("index", 1);
                jsonObject.put("error", OtherUtils.parseErrorByCode(5));
                jsonObject.put("success", false);

                json.put("data", jsonObject);
                json.put("result", 2);
                json.put("platform", "android");
                json.put("allNum", 1);
                // The file is missing here, so type may be null or set. Its counts reflect the
                // requested type. For example, a missing "video" path gives imageNum 0 and
                // videoNum 1.
                json.put("imageNum", type == MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                json.put("videoNum", type == MediaType.VIDEO ? 1 : 0);

                callback(json.toString());
            } else if (type == null) {
                jsonObject.put("code", 99);
                jsonObject.put("complete", true);
                jsonObject.put("index", 1);
                jsonObject.put("error", "检查输入");
                jsonObject.put("success", false);

                json.put("data", jsonObject);
                json.put("result", 2);
                json.put("platform", "android");
                json.put("allNum", 1);
                json.put("imageNum", 0);
                json.put("videoNum", 0);

                callback(json.toString());
            }
        } catch (Exception e) {
            try {
                json.put("result", 2);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            callback(json.toString());
        }
    }

    private void handleSaving() {
        // Inserts the saved file into the album on a worker thread. The reply holds a one-item
        // data array: code 0 with path and uri on success, or code 6 with an error text when the
        // insert returns null. Result is 1 or 2 to match.
        UniSdkUtils.d(TAG, "handleSaving ->");
        // The insert runs off the main thread and the callback is posted back to the UI thread.
        // The saved fields are taken here, so a second saveAlbum before the thread finishes does
        // not replace this one's input, path or type.
        JSONObject input = savedJsonInput;
        String path = savedPath;
        MediaType mediaType = savedMediaType;
        new Thread(() -> {
            try {
                JSONObject jsonObject = new JSONObject();

                MediaRelative mediaRelative = new MediaRelative();
                MediaInfoEntity entity = mediaRelative.insertMedia2Album(myCtx, path, mediaType);

                String absolutePath = null;
                Uri uri = null;
                // Code stays 6 unless the insert returns an entity. On failure, path and uri are
                // then put as null, and JSONObject.put with a null value removes that key, so
                // neither appears in the reply.
                int code = 6;
                if (entity != null) {
                    code = 0;

                    absolutePath = entity.absolutePath;
                    uri = entity.uri;
                }

                jsonObject.put("code", code);
                jsonObject.put("complete", true);
                jsonObject.put("index", 1);
                jsonObject.put("path", absolutePath);
                jsonObject.put("uri", uri);

                if (code == 0) {
                    jsonObject.put("success", true);
                } else {
                    jsonObject.put("success", false);
                    jsonObject.put("error", OtherUtils.parseErrorByCode(code));
                }

                JSONArray array = new JSONArray();
                array.put(jsonObject);

                input.put("data", array);
                // For example, a successful image save gives result 1, allNum 1, imageNum 1 and
                // videoNum 0.
                input.put("result", code == 0 ? 1 : 2);
                input.put("platform", "android");
                input.put("allNum", 1);
                input.put("imageNum", mediaType == MediaType.SINGLE_FRAME_IMAGE ? 1 : 0);
                input.put("videoNum", mediaType == MediaType.VIDEO ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    input.put("result", 2);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            ((Activity) myCtx).runOnUiThread(() -> callback(input.toString()));
        }).start();


    }

    /**
     * 在HookManager里面开启相册Activity处理（将对应参数考入Intent）
     *
     * @param json json格式data
     */
    private void toPicLibActivity(JSONObject json) {
        // Copies the request options into the Intent extras that PicLibActivity reads. It keeps
        // the request in jsonCache for the reply. Its result comes back to sdkOnActivityResult
        // under REQ_CODE.
        UniSdkUtils.d(TAG, "toPicLibActivity");

        jsonCache = json;

        String methodId = json.optString("methodId");
        String mediaType = json.optString("type");
        // Any type other than video or image is sent as null. The picker is then given no media
        // type restriction from this request.
        if (!mediaType.equals("video") && !mediaType.equals("image")) {
            mediaType = null;
        }
        // Missing boolean and integer fields fall back to false and 0 through optBoolean and
        // optInt. quality uses 3 when it is absent.
        Boolean supportCamera = json.optBoolean("supportCamera");
        Boolean supportGif = json.optBoolean("supportGif");
        int maxCount = json.optInt("maxNum");

        Intent intent = new Intent(myCtx, PicLibActivity.class);
        intent.putExtra("method_id", methodId);
        intent.putExtra("media_type", mediaType);
        intent.putExtra("support_camera", supportCamera);
        intent.putExtra("support_gif", supportGif);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("selectTogether", json.optBoolean("selectTogether", false));
        intent.putExtra("singleSelected", json.optBoolean("singleSelected", false));
        intent.putExtra("quality", json.optInt("quality", 3));

        // The language is set through a static setter on the activity class before launch, so it
        // applies to the next picker that opens.
        PicLibActivity.setLanguage(json.optString("language"));

        // The launch goes through HookManager and not directly through the activity, with the same
        // request code checked on return.
        HookManager.startActivityForResult((Activity) myCtx, intent, REQ_CODE);
    }

    /**
     * 调用相册Activity的返回数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        图片路径等数据，均存在Intent中
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult " + requestCode + " " + resultCode);

        try {
            // A result is handled only when it matches our request code and a request is pending.
            // Other results fall through untouched. A RESULT_CANCELED on our code answers with
            // result 0.
            if (REQ_CODE == requestCode && PicLibActivity.RES_CODE == resultCode && jsonCache != null) {
                // A negative code from the picker means failure. It answers with result 2 and zero
                // counts and skips reading the result list.
                int code = data.getIntExtra("code", 0);

                if (code < 0) {
                    jsonCache.put("result", 2);
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                    jsonCache.put("platform", "android");
                    callback(jsonCache.toString());
                    return;
                }

                // A null list is treated as failure (result 2). An empty list gives result 1 with
                // allNum 0.
                ArrayList<MediaInfoEntity> resultList = data.getParcelableArrayListExtra("result");
                if (resultList != null) {
                    int allNum = resultList.size();
                    int videoNum = 0;

                    JSONArray jsonArray = new JSONArray();
                    for (MediaInfoEntity entity : resultList) {
                        JSONObject jsonObject = new JSONObject();
                        // Each item is marked complete when its selection index equals the list
                        // size. For example, with three items only the one with selectedIndex 3
                        // gets complete true.
                        jsonObject.put("complete", entity.selectedIndex == resultList.size());
                        jsonObject.put("index", entity.selectedIndex);

                        // A failed item still counts in allNum. Because videoNum only grows for
                        // successful videos, imageNum = allNum - videoNum also counts failed
                        // items. For example, 3 items with one video and one failure give imageNum
                        // 2 and videoNum 1.
                        if (entity.uri == null) {  // 表示对应的图片写入媒体库失败
                            jsonObject.put("code", 4);
                            jsonObject.put("error", OtherUtils.parseErrorByCode(4));
                            jsonObject.put("success", false);
                        } else {
                            jsonObject.put("code", 0);
                            jsonObject.put("success", true);
                            jsonObject.put("uri", entity.uri);
                            jsonObject.put("path", entity.absolutePath);
                            // Any mediaTypeString other than "video" is reported as an image. A
                            // null mediaTypeString would throw a NullPointerException, which the
                            // JSONException handler below does not catch.
                            if (entity.mediaTypeString.equals("video")) {
                                videoNum++;
                                jsonObject.put("type", "video");
                            } else {
                                jsonObject.put("type", "image");
                            }
                        }

                        jsonArray.put(jsonObject);
                    }

                    jsonCache.put("result", 1);
                    jsonCache.put("data", jsonArray);
                    jsonCache.put("allNum", allNum);
                    jsonCache.put("imageNum", allNum - videoNum);
                    jsonCache.put("videoNum", videoNum);
                } else {
                    jsonCache.put("result", 2);
                    jsonCache.put("allNum", 0);
                    jsonCache.put("imageNum", 0);
                    jsonCache.put("videoNum", 0);
                }

                jsonCache.put("platform", "android");
                callback(jsonCache.toString());
            } else if (REQ_CODE == requestCode && resultCode == Activity.RESULT_CANCELED && jsonCache != null) {
                jsonCache.put("result", 0);  // 取消
                jsonCache.put("platform", "android");  // 取消
                jsonCache.put("allNum", 0);  // 取消
                jsonCache.put("imageNum", 0);  // 取消
                jsonCache.put("videoNum", 0);  // 取消
                callback(jsonCache.toString());
            }
        } catch (JSONException e) {
            // On a JSON error the caller is still answered, with result 2 on whatever jsonCache
            // holds at that point.
            e.printStackTrace();
            UniSdkUtils.d(TAG, "pic edit call back e: " + e.getMessage());
            try {
                jsonCache.put("result", 2);
                callback(jsonCache.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
                UniSdkUtils.e(TAG, "pic edit call back e2: " + ex.getMessage());
            }
        }
    }

    /**
     * Every reply leaves the plugin through here. It logs the full JSON and then passes it to
     * extendFuncCall unchanged.
     */
    private void callback(String s) {
        UniSdkUtils.d(TAG, "extendFuncCall s: " + s);
        extendFuncCall(s);
    }
}
