/*
 * Hosts a web page or a form post inside a fragment-based activity and decides, on close, whether
 * to end the SDK flow with a failure. The launch overloads pack their parameters into intent
 * extras. onCreate reads them into fields before the base onCreate, and getFirstFragment builds
 * the web fragment from those fields. When both the URL and the form data are empty, an error
 * dialog is shown instead, and a data point carrying the launch stack trace is reported. Back
 * presses and onDestroy check URL markers and intent flags to call SdkExitKeeper or to tell the
 * "faceH5" controller that the user quit.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

public class WebViewActivity extends FragmentLayoutActivity {

    /**
     * The error code and action reported when the activity is opened with neither a URL nor form
     * data.
     */
    private static final String CODE_URL_ERROR = "-310010";
    private static final String ACTION_URL_ERROR = "WebViewOpenEmptyUrl";

    protected String url;
    protected String titleName;
    protected boolean isNeedTitle;
    protected boolean isNeedSecondTitle;
    protected boolean isNeedBack;
    protected String postFormData;
    protected String helpAddress;
    private boolean isDemotionH5Face;

    /**
     * Static, so each launch overwrites it and any instance's onDestroy clears it. It reflects the
     * most recent launch.
     */
    private static String stackTrace;

    protected static void initStatckTrace() {
        // The Throwable is only created to record who called launch; it is never thrown.
        stackTrace = Log.getStackTraceString(new Throwable());
    }

    /**
     * Shows both titles and sends no form data, title name or help address.
     */
    public static void launch(Context activity, String url) {
        launch(activity, url, true, true);
    }

    public static void launch(Context activity, String url, boolean needTitle, boolean isNeedSecondTitle) {
        launch(activity, url, null, needTitle, null, isNeedSecondTitle, null);
    }

    public static void launch(Context activity, String url, String postFormData, boolean needTitle, String titleName, boolean isNeedSecondTitle, String helpAddress) {
        launch(activity, url, postFormData, needTitle, titleName, isNeedSecondTitle, helpAddress, false);
    }

    /**
     * The extra keys written here must match the ones onCreate reads.
     */
    public static void launch(Context activity, String url, String postFormData, boolean needTitle, String titleName, boolean isNeedSecondTitle, String helpAddress, boolean isDemotionH5Face) {
        initStatckTrace();
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("postFormData", postFormData);
        i.putExtra("isNeedTitle", needTitle);
        i.putExtra("isNeedSecondTitle", isNeedSecondTitle);
        i.putExtra("titleName", titleName);
        i.putExtra("helpAddress", helpAddress);
        i.putExtra("isDemotionH5Face",isDemotionH5Face);
        activity.startActivity(i);
    }

    /**
     * Only the URL is sent, so onCreate's defaults apply: both titles shown, back button shown,
     * not the face fallback.
     */
    public static void launch(FragmentActivity activity, String url, int request) {
        initStatckTrace();
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("url", url);
        activity.startActivityForResult(i, request);
    }

    public static void launchForFormData(Context activity, String formData, String titleName, String helpAddress) {
        // Passes a null URL, so getFirstFragment accepts the launch only when formData is
        // non-empty.
        launch(activity, null, formData, true, titleName, true, helpAddress);
    }

    @Override
    public void finish() {
        // Every close, including back, returns RESULT_OK with the launching intent as data to a
        // caller using startActivityForResult.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public Fragment getFirstFragment() {
        // For example, url "" and postFormData null give the error dialog and no content fragment.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(postFormData)) {
            handleInvalidUrl();
            return null;
        }
        return WebViewFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, null, null);
    }

    protected void handleInvalidUrl() {
        // The dialog has no title, and confirming it closes the activity.
        OnlyMessageFragment onlyMessageFragment = OnlyMessageFragment.getInstance("", getString(R.string.epaysdk_webview_error_url), new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String code, String desc) {
                finish();
            }
        });
        onlyMessageFragment.show(getSupportFragmentManager(), "error_url");
        // The report combines the controller steps recorded so far with the stack trace of the
        // launch call.
        String desc = "invalid URL" + ", BizSteps : " + DataPointCaches.getControllerSteps() + ", stackTrace : " + stackTrace;
        SWBuilder swBuilder = new SWBuilder();
        swBuilder.action(ACTION_URL_ERROR).errorCode(CODE_URL_ERROR).errorDes(desc);
        PacManHelper.eat(swBuilder.build());
    }

    public void handleUserAbort() {
        // A URL carrying the "epaySdkDegrade" marker ends the SDK flow with FC0000 and skips the
        // face controller notice.
        if (!TextUtils.isEmpty(url) && url.contains("epaySdkDegrade")) {
            SdkExitKeeper.callExitFailed("FC0000", "FC0000");
            return;
        }
        if (isDemotionH5Face){
            BaseController controller = ControllerRouter.getController("faceH5");
            // If no "faceH5" controller is registered, aborting has no further effect.
            if (controller != null){
                controller.deal(new BaseEvent("FC0000","用户手动退出该业务"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first (a step back in the page's history, or the close),
        // then the abort handling when the screen closes.
        super.onBackPressed();
        if (isFinishing()) {
            handleUserAbort();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are read from the intent on every creation, a recreated one too, and before
        // super.onCreate.
        this.url = getIntent().getStringExtra("url");
        this.postFormData = getIntent().getStringExtra("postFormData");
        this.isNeedTitle = getIntent().getBooleanExtra("isNeedTitle", true);
        this.titleName = getIntent().getStringExtra("titleName");
        this.isNeedSecondTitle = getIntent().getBooleanExtra("isNeedSecondTitle", true);
        this.helpAddress = getIntent().getStringExtra("helpAddress");
        // The hide flag is inverted, so the back button shows unless the extra is set to true.
        this.isNeedBack = !getIntent().getBooleanExtra("epaysdk_hide_back_button_flag", false);
        this.isDemotionH5Face = getIntent().getBooleanExtra("isDemotionH5Face",false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //退出收银台的逻辑
        if (getIntent() != null) {
            // A non-empty shutdown code always ends the flow. Otherwise the flow ends only when
            // the quit flag is true and an error code is non-empty, so quit true with an empty
            // error code does nothing. None of the launch methods here set these keys.
            String shutDownCode = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_code");
            String shutDownDesc = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_desc");
            if (shutDownCode != null && shutDownCode.length() > 0) {
                SdkExitKeeper.callExitFailed(shutDownCode, shutDownDesc);
            } else {
                boolean quitAfterClose = getIntent().getBooleanExtra("epaysdk_quit_after_close_flag", false);
                String errorCode = getIntent().getStringExtra("epaysdk_webivew_page_errorCode");
                String errorDesc = getIntent().getStringExtra("epaysdk_webivew_page_errorDesc");

                if (quitAfterClose && !TextUtils.isEmpty(errorCode)) {
                    SdkExitKeeper.callExitFailed(errorCode, errorDesc);
                }
            }
        }
        // Clears the shared launch trace so a later invalid-URL report cannot pick up a stale one.
        stackTrace = null;
    }

    @Override
    protected boolean shouldLockScreenOrientation() {
        // A URL with the "epaySdkScreenOrientation" marker forces the orientation lock; otherwise
        // the base class decides.
        if (!TextUtils.isEmpty(url) && url.contains("epaySdkScreenOrientation"))
            return true;
        return super.shouldLockScreenOrientation();
    }
}
