/*
 * onCreate shows a loading dialog, reads the recording as Base64, deletes the file, and posts it
 * with the intent's fields and GLIdentifyProfile's values to the given url or the default upload
 * address. A successful upload starts pollVerdict, which posts the token and reschedules itself on
 * the main-thread handler until status is 2. Any failure goes through fail to
 * VerifyAccountRetryActivity, and that screen's result is passed on. onDestroy drops pending polls
 * and the dialog.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the recording and the face frames of a check with the game's data, then asks for the
 * verdict every second until the server has it. The verdict is this screen's result (RESULT_OK,
 * ret 0, pass, info); a failed request leads to VerifyAccountRetryActivity, whose result it passes on.
 */
public class LoopUploadActivity extends BaseActivity {
    private static final String TOKEN = "token";
    private static final String VIDEO_PATH = "videoPath";
    private static final String FACE_FRAMES = "faceFrames";
    private static final String USAGE_TYPE = "usageType";
    private static final String ID_TYPE = "idType";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String URL = "url";
    private static final int RETRY_REQUEST_CODE = 102;
    /**
     * Delay between verdict requests, in milliseconds.
     */
    private static final long POLL_INTERVAL = 1000;

    /**
     * Tied to the main looper, so delayed polls run on the UI thread and onDestroy can cancel them
     * all with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** url: where to upload, empty for the identity server's upload. */
    public static void launchForResult(Activity activity, String token, String videoPath, String faceFrames, String usageType,
                                       int idType, String personId, String name, String url, int requestCode) {
        Intent intent = new Intent(activity, LoopUploadActivity.class);
        intent.putExtra(TOKEN, token);
        intent.putExtra(VIDEO_PATH, videoPath);
        intent.putExtra(FACE_FRAMES, faceFrames);
        intent.putExtra(USAGE_TYPE, usageType);
        intent.putExtra(ID_TYPE, idType);
        intent.putExtra(ID, personId);
        intent.putExtra(NAME, name);
        intent.putExtra(URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogMaker.showLoadingDialog(this, "正在验证...");
        Intent intent = getIntent();
        Map<String, Object> body = new HashMap<>();
        try {
            String videoPath = intent.getStringExtra(VIDEO_PATH);
            body.put("video", Base64.encodeToString(FileUtil.readFile(videoPath), Base64.NO_WRAP));
            // The file is deleted only after encoding succeeds. If the read throws, this line is
            // skipped and the file stays on disk.
            FileUtil.deleteFile(videoPath);
        } catch (Exception e) {
            // A null result makes fail show the network message with code -1. The return keeps the
            // upload from being sent.
            fail(null);
            return;
        }
        body.put(TOKEN, intent.getStringExtra(TOKEN));
        body.put(FACE_FRAMES, intent.getStringExtra(FACE_FRAMES));
        body.put(USAGE_TYPE, intent.getStringExtra(USAGE_TYPE));
        // -1 is stored when the idType extra is missing.
        body.put(ID_TYPE, intent.getIntExtra(ID_TYPE, -1));
        body.put(ID, intent.getStringExtra(ID));
        body.put(NAME, intent.getStringExtra(NAME));
        body.put("appKey", GLIdentifyProfile.getAppKey());
        body.put("account", GLIdentifyProfile.getAccount());
        body.put("channel", GLIdentifyProfile.getChannel());
        body.put("businessType", String.valueOf(GLIdentifyProfile.getBusinessType()));
        body.put("source", String.valueOf(GLIdentifyProfile.getSource()));
        body.put("timestamp", GLIdentifyProfile.getTimestamp());
        body.put("ext", GLIdentifyProfile.getExt());
        body.put("sdkVersion", GLIdentifyProfile.getSDKVersion());
        String url = intent.getStringExtra(URL);
        // A null or empty url falls back to HttpConstant's upload address.
        HttpUtils.postHttps(TextUtils.isEmpty(url) ? HttpConstant.getUrlUpload() : url, body, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String content) {
                GLResult<Void> result = HttpUtils.transform(content, null);
                if (result.isSuccess()) {
                    pollVerdict();
                } else {
                    fail(result);
                }
            }
        });
    }

    private void pollVerdict() {
        Map<String, Object> body = new HashMap<>();
        body.put(TOKEN, getIntent().getStringExtra(TOKEN));
        HttpUtils.postHttps(HttpConstant.getUrlResult(), body, new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String content) {
                GLResult<JSONObject> result = HttpUtils.transform(content, new HttpUtils.Processor<JSONObject>() {
                    @Override
                    public JSONObject handle(String response) {
                        return JsonOrgUtils.createJsonObject(response);
                    }
                });
                // An answer that arrives while the screen is finishing is dropped, so no new poll
                // or retry screen starts.
                if (isFinishing()) {
                    return;
                }
                JSONObject verdict = result.getSpecific();
                if (!result.isSuccess() || verdict == null) {
                    fail(result);
                } else if (verdict.optInt("status") != 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollVerdict();
                        }
                    }, POLL_INTERVAL);
                } else {
                    DialogMaker.dismissProgressDialog();
                    // ret 0 marks a verdict from the server. An absent pass reads false and an
                    // absent message reads empty.
                    setResult(RESULT_OK, new Intent()
                            .putExtra(IdentifySdkEntryActivity.RET, 0)
                            .putExtra(IdentifySdkEntryActivity.PASS, verdict.optBoolean("pass"))
                            .putExtra(IdentifySdkEntryActivity.INFO, verdict.optString("message")));
                    finish();
                }
            }
        });
    }

    private void fail(GLResult<?> result) {
        DialogMaker.dismissProgressDialog();
        // Answered means the result carries a code other than -1; then the server's message and
        // code are shown. A null result or code -1 gives the network message and -1.
        boolean answered = result != null && result.getResult() != null && result.getResult().getCode() != -1;
        VerifyAccountRetryActivity.startForResult(this, answered ? result.getResult().getMessage() : "网络错误，请重新尝试",
                answered ? result.getResult().getCode() : -1, RETRY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RETRY_REQUEST_CODE) {
            // The retry screen's code and data become this screen's result unchanged.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending poll, so none runs after the screen is gone, and closes the
        // loading dialog if it is still showing.
        handler.removeCallbacksAndMessages(null);
        DialogMaker.dismissProgressDialog();
        super.onDestroy();
    }
}
