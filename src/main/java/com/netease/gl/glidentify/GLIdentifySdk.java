package com.netease.gl.glidentify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.aoe.AIFaceSuite;
import com.netease.gl.glidentify.activity.IdentifySdkEntryActivity;
import com.netease.gl.glidentify.bean.IdentifyData;
import com.netease.gl.glidentify.bean.IdentifyUI;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.utils.DLog;

/**
 * The {@code GLIdentifySdk} class contains methods for initializing and starting the identification process.
 */
public class GLIdentifySdk {

  /**
   * @param context The Context to initialize SDK.
   */
  public static void init(Context context) {
    GLIdentifyProfile.init(context);
  }

  /**
   * enable identify log.
   */
  public static void enableLog() {
    DLog.enableLog();
  }

  /**
   * @param context       The Activity to getResult from GLIdentifyActivity.
   * @param identifyData  The intent data to start GLIdentifyActivity.
   * @param identifyCallBack The listener of identify res.
   */
  public static void startIdentify(final Context context, IdentifyData identifyData, final GLIdentifyProfile.IdentifyCallBack identifyCallBack, int requestCode){
    // Same flow with no custom UI; identifyUI is passed as null.
    startIdentify(context, identifyData, null,identifyCallBack,requestCode);
  }

  /**
   * @param context        The Activity to getResult from GLIdentifyActivity.
   * @param identifyData   The intent data to start GLIdentifyActivity.
   * @param identifyUI     The ui info set to GLIdentifyActivity.
   * @param identifyCallBack  The listener of identify res.
   */
  public static void startIdentify(final Context context, IdentifyData identifyData, IdentifyUI identifyUI, final GLIdentifyProfile.IdentifyCallBack identifyCallBack, int requestCode){
    DLog.d("Identify_SDK_start", "发起验证流程申请");
    // No toast is possible without a context, so this failure only shows in the debug log.
    if (context == null) {
      DLog.d("Identify_SDK_start", "context为空");
      return;
    }

    // Starting before initialisation has completed is refused with a toast; the callback is never
    // invoked.
    if (!ScreenUtil.isInitFinish()) {
      ToastUtil.showToast(context, "初始化失败，请检查是否已初始化或传入的Context是否正确");
      return;
    }

    if(identifyData == null){
      ToastUtil.showToast(context, "请传入正确的初始化参数");
      return;
    }
    // Stored in the shared profile before validation, so a rejected call still replaces earlier
    // data and UI settings.
    GLIdentifyProfile.setIdentifyData(identifyData);
    GLIdentifyProfile.setIdentifyUI(identifyUI);

    // 校验参数
    if (TextUtils.isEmpty(GLIdentifyProfile.getToken())) {
      ToastUtil.showToast(context, "请传入正确的token");
    } else if (GLIdentifyProfile.getTimestamp() <= 0) {
      ToastUtil.showToast(context, "请传入正确的时间戳");
    } else if (context == null) {
      ToastUtil.showToast(context, "参数错误");
    } else if (TextUtils.isEmpty(GLIdentifyProfile.getAppKey())) {
      ToastUtil.showToast(context, "请传入正确的AppKey");
    } else if(identifyData.isNeedCheckChannel() && TextUtils.isEmpty(GLIdentifyProfile.getChannel())){
      ToastUtil.showToast(context, "请传入正确的渠道");
    } else if (TextUtils.isEmpty(GLIdentifyProfile.getAccount())) {
      ToastUtil.showToast(context, "请传入正确的account");
    } else if (GLIdentifyProfile.getBusinessType() == null) {
      ToastUtil.showToast(context, "请传入正确的businessType");
    } else if (GLIdentifyProfile.getSource() == null) {
      ToastUtil.showToast(context, "请传入正确的source");
    } else {
      //内部回调
      GLIdentifyProfile.setCallBack(identifyCallBack);
      // A version lookup failure, including an Error, is only printed, so the flow still starts
      // with the previously stored version.
      try {
        GLIdentifyProfile.setSDKVersion(new AIFaceSuite().getVersion());
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Error err) {
        err.printStackTrace();
      }
      DLog.d("Identify_SDK_begin", "验证通过，拉起验证流程");

      Intent intent = new Intent(context, IdentifySdkEntryActivity.class);
      // An Activity receives the result with requestCode; any other context needs NEW_TASK, and
      // requestCode is then unused.
      if(context instanceof Activity){
        ((Activity)context).startActivityForResult(intent, requestCode);
      }else{
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }


  }
}
