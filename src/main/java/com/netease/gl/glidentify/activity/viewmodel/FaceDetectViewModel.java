/*
 * Keeps the state of a face detection session fetched from the server. init posts an empty body to
 * the init URL and parses the reply into a GLResult of FaceDetectInitResult. On success it copies
 * the token, action parameters, mask flag and color item list into fields that the getters expose,
 * and every attempt is reported through IDSDKLogUtils. Until an init succeeds the fields keep
 * their defaults, so getFaceParam and getToken return null and getRgbItemList returns an empty
 * list.
 */
package com.netease.gl.glidentify.activity.viewmodel;

import com.netease.gl.glidentify.bean.FaceDetectActionParam;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectViewModel {

    private int code;
    private FaceDetectActionParam faceParam;
    private String token;
    private boolean hasMask;
    private List<RgbItem> rgbItemList;

    /**
     * Created lazily so callers never get null; if a successful init stored a null list from the
     * server, the next call replaces it with a new empty list.
     */
    public List<RgbItem> getRgbItemList() {
        if (rgbItemList == null) {
            rgbItemList = new ArrayList<>();
        }
        return rgbItemList;
    }

    public FaceDetectActionParam getFaceParam() {
        return faceParam;
    }

    public String getToken() {
        return token;
    }

    /**
     * callback may be null; when present it receives the same result on success and on failure,
     * after the fields are stored and the log call is made.
     */
    public void init(final ResultCallback<GLResult<FaceDetectInitResult>> callback) {
        String url = HttpConstant.getUrlInit();
        HttpUtils.postHttpsStrict(url, "", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String content) {
                GLResult<FaceDetectInitResult> result = HttpUtils.transform(content,
                        new HttpUtils.Processor<FaceDetectInitResult>() {
                            @Override
                            public FaceDetectInitResult handle(String dataJson) {
                                return FaceDetectInitResult.build(dataJson);
                            }
                        });

                // Success needs both the success flag and a parsed payload; a success reply
                // without a payload is logged as a failure with its code.
                if (result.isSuccess() && result.getSpecific() != null) {
                    FaceDetectInitResult data = result.getSpecific();
                    IDSDKLogUtils.logIdentifyAuthInit("1", "0", "0");
                    token = data.token;
                    faceParam = data.actionInfo;
                    hasMask = data.hasMask;
                    rgbItemList = data.rgbItemList;
                } else {
                    // When the reply carries no result object, a code of 0 and an empty message
                    // are logged.
                    int resultCode = 0;
                    String errMsg = "";
                    if (result.getResult() != null) {
                        resultCode = result.getResult().getCode();
                        errMsg = result.getResult().getMessage();
                    }
                    IDSDKLogUtils.logIdentifyAuthInit("0", resultCode + "", errMsg);
                }

                if (callback != null) {
                    callback.onResult(result);
                }

            }
        });
    }

    public boolean uploadVideo() {
        return true;
    }

    public static final int STATUS_DETECT_FACE = 1;
    public static final int STATUS_WAITING_LIGHTING = 2;
    public static final int STATUS_LIGHT_RECORD = 3;
    public static final int STATUS_DONE = 4;
    public static final int STATUS_RESTART = 5;
}
