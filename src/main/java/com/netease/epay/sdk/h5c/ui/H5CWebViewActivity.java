/*
 * Hosts one H5C web page. The activity reads the URL, the page config and the controller id from
 * its launch intent, adds an H5CWebViewFragment to the layout, and sends back presses, activity
 * results and finishing through that fragment and the h5c controller. Back handling goes in a
 * fixed order: the fragment first, then an optional interception dialog built from the page-init
 * JSON, then a normal back if another instance of this activity is open, and otherwise a user-exit
 * result to the controller. Results gathered by mergePageResult and mergeNativePageResult are
 * attached to the finishing intent in finishImmediately, and native results take priority.
 */
package com.netease.epay.sdk.h5c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;
import com.netease.epay.sdk.h5c.model.ButtonModel;
import com.netease.epay.sdk.h5c.model.DialogDataModel;
import com.netease.epay.sdk.h5c.model.HubbleDataModel;
import com.netease.epay.sdk.h5c.model.PageInitDataModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class H5CWebViewActivity extends SdkActivity {

    /**
     * Request code that launch uses when a page must return a result, so the result arrives in
     * onActivityResult of the launching SdkActivity.
     */
    private static final int REQ_CODE_NEW_PAGE = 4097;

    private H5CController controller;
    private H5cPageConfig pageConfig;
    private String h5cControllerId;
    /**
     * JSON built up by mergePageResult; finishImmediately returns it as RESULT_OK only when
     * hasResult is true and no native result exists.
     */
    private JSONObject pageResult;
    /**
     * Starts as NORMAL and is changed by finish(reason) or setFinishReason. The fragment's exit
     * replaces it with ERROR_PARAM only while it is still NORMAL.
     */
    Constants.ActivityFinishReason finishReason = Constants.ActivityFinishReason.NORMAL;
    /**
     * True only when launch started this page for a result, which happens when the config carried
     * a non-empty jsCallbackId.
     */
    private boolean hasResult;
    /**
     * Filled when an interception-dialog "back" button is pressed. When present it is returned
     * instead of pageResult, with RESULT_CANCELED.
     */
    private JSONObject nativePageResult;

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_h5c_actv);
        // finishImmediately checks this controller for null before calling it.
        controller = (H5CController) ControllerRouter.getController("h5c");
        // The next line dereferences this config, so the intent must carry it; launch always puts
        // it there.
        pageConfig = (H5cPageConfig) getIntent().getSerializableExtra("page_config");
        h5cControllerId = getIntent().getStringExtra("h5_controller_id");
        // The id is stored on the config before the config is handed to the fragment below.
        pageConfig.setH5cControllerId(h5cControllerId);

        String url = getIntent().getStringExtra("url");
        H5CWebViewFragment fragment = H5CWebViewFragment.newInstance(url, pageConfig);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.add(R.id.fragment_content, fragment, H5CWebViewFragment.TAG);
        // Allowing state loss means the commit is not rejected if the activity state has already
        // been saved.
        trans.commitAllowingStateLoss();

        // launch sets this extra only on its for-result path.
        hasResult = getIntent().getBooleanExtra(Constants.Extra.KEY_PAGE_HAS_RESULT, false);
    }

    /**
     * Without a jsCallbackId the page is started normally. Otherwise it is started for a result
     * with REQ_CODE_NEW_PAGE and the has-result flag, which needs an SdkActivity context. Any
     * other context is reported under EP5C04, and no page is opened.
     */
    public static void launch(String controllerId,
                              Context context,
                              String url,
                              H5cPageConfig pageConfig) {
        Intent intent = new Intent(context, H5CWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("page_config", pageConfig);
        intent.putExtra("h5_controller_id", controllerId);
        if (TextUtils.isEmpty(pageConfig.jsCallbackId)) {
            context.startActivity(intent);
        } else {
            intent.putExtra(Constants.Extra.KEY_PAGE_HAS_RESULT, true);
            if (context instanceof SdkActivity) {
                ((SdkActivity) context).startActivityForResult(intent, REQ_CODE_NEW_PAGE);
            } else {
                ExceptionUtil.handleException(new IllegalArgumentException("activity must be instance of SdkActivity"),
                        "EP5C04");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the fragment, which hands it to its delegate and to the web
        // view's page-result callback.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void back(View v) {
        //1.处理js的点击回调，如果返回true，则认为交给js页面处理完毕了，native不再处理。
        if (handleClickByWebViewFragment()) {
            return;
        }

        //2.处理interceptor
        if (needIntercept()) {
            return;
        }

        //3. 如果还存在其余webview，页面正常退出
        if (hasMoreWebViews()) {
            super.back(v);
            return;
        }

        // 不存在其余webview，业务主动退出，交给controller无后续操作
        ControllerResult controllerResult = new ControllerResult("FC0000", "用户手动退出该业务");
        controllerResult.activity = this;
        H5CController.dealResult(controllerResult);
    }

    private boolean handleClickByWebViewFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);

        // A true return from backKeyAction means the fragment consumed the press. A missing
        // fragment or any other fragment type falls through to the next step.
        if (currentFragment instanceof FullSdkFragment) {
            return ((FullSdkFragment) currentFragment).backKeyAction();
        }

        return false;
    }

    private boolean hasMoreWebViews() {
        // Sets a cancelled result before the count check. A later finishImmediately replaces it
        // only if a native or page result exists.
        setResult(Activity.RESULT_CANCELED);
        // More than one live instance means an earlier H5C page is still open to return to.
        return FrameworkActivityManager.getInstance().sizeOfActivity(H5CWebViewActivity.class) > 1;
    }

    /**
     * Shows the back-interception dialog when the page-init JSON holds valid
     * backInterceptorModalData, and returns true. It returns false when the JSON is empty or the
     * model is invalid, and also on any exception, such as a dialog with no buttons, which is
     * reported under EP5C23. The fragment's close button uses it too.
     */
    public boolean needIntercept() {
        String json = getPageInitData();
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        try {
            PageInitDataModel pageInitDataModel = SdkGson.getGson().fromJson(json, PageInitDataModel.class);
            if (pageInitDataModel != null
                    && pageInitDataModel.backInterceptorModalData != null
                    && !pageInitDataModel.backInterceptorModalData.invalid()) {
                showInterceptDialog(pageInitDataModel.backInterceptorModalData);
                return true;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C23");
        }

        return false;
    }

    public String getPageInitData() {
        if (pageConfig != null) {
            return pageConfig.pageInitDta;
        }
        return null;
    }

    public boolean isTitleBarVisible() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentF = fragmentManager.findFragmentByTag(H5CWebViewFragment.TAG);
        if (currentF == null) {
            return false;
        }
        // The cast relies on the tag being used only for an H5CWebViewFragment, which is what
        // onCreateSdkActivity adds.
        return ((H5CWebViewFragment) currentF).isTitleBarVisible();
    }

    /**
     * The back-button tracking event is sent before the dialog is built. One button gives a
     * single-button dialog. Two or more use only the first two, as left and right. Zero buttons
     * throws, and needIntercept catches that.
     */
    private void showInterceptDialog(final DialogDataModel dialogDataModel) {
        if (dialogDataModel.hasBackButtonHubble()) {
            trackData(dialogDataModel.backButton.getHubbleData(dialogDataModel.hubble));
        }
        if (dialogDataModel.buttons.size() == 1) {
            final ButtonModel button = dialogDataModel.buttons.get(0);
            OnlyMessageFragment dialog = OnlyMessageFragment.newInstance("", dialogDataModel.content, button.text, new OnlyMessageFragment.IOnlyMessageCallback() {
                @Override
                public void callback(String action, String data) {
                    handleButtonOperator(button, dialogDataModel.hubble);
                }
            });
            LogicUtil.showFragmentKeepAll(dialog, "RetainDialogFragment", this);
        } else if (dialogDataModel.buttons.size() >= 2) {
            final ButtonModel left = dialogDataModel.buttons.get(0);
            final ButtonModel right = dialogDataModel.buttons.get(1);
            TwoButtonMessageFragment dialog = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getLeft() {
                    return left.text;
                }

                @Override
                public String getMsg() {
                    return dialogDataModel.content;
                }

                @Override
                public String getRight() {
                    return right.text;
                }

                @Override
                public String getTitle() {
                    // Falls back to the callback's default title when the model gives none.
                    return TextUtils.isEmpty(dialogDataModel.title) ? super.getTitle() : dialogDataModel.title;
                }

                @Override
                public void leftClick() {
                    handleButtonOperator(left, dialogDataModel.hubble);
                }

                @Override
                public void rightClick() {
                    handleButtonOperator(right, dialogDataModel.hubble);
                }
            });
            LogicUtil.showFragmentKeepAll(dialog, "RetainDialogFragment", this);
        } else {
            throw new IllegalArgumentException("unsupported buttons");
        }
    }

    /**
     * Tracks the button's data first, then acts on operateWay. "close" does nothing more. "back"
     * stores operateContent as the native result and finishes. "redirect_inner" loads the URL in
     * the current web view. "redirect_outer" opens a new page. Redirects with empty content are
     * reported under EP5C25 or EP5C26 and do nothing else. Any other value is reported under
     * EP5C24 and finishes.
     */
    private void handleButtonOperator(ButtonModel button, HubbleDataModel hubbleDataModel) {
        if (button.hasHubbleData()) {
            trackData(button.getHubbleData(hubbleDataModel));
        }

        if (TextUtils.equals("close", button.operateWay)) {
            //nothing to do
        } else if (TextUtils.equals("back", button.operateWay)) {
            JSONObject jsonData = new JSONObject();
            LogicUtil.jsonPut(jsonData, "operateContent", button.operateContent);
            // For example, content "x" gives the native result {"operateContent":"x"}, which the
            // caller receives with RESULT_CANCELED.
            mergeNativePageResult(jsonData);
            finishImmediately();
        } else if (TextUtils.equals("redirect_inner", button.operateWay)) {
            if (TextUtils.isEmpty(button.operateContent)) {
                ExceptionUtil.uploadSentry("EP5C25");
            } else {
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);
                if (fragmentByTag instanceof H5CWebViewFragment) {
                    H5CWebViewFragment webViewFragment = (H5CWebViewFragment) fragmentByTag;
                    webViewFragment.loadUrl(button.operateContent);
                }
            }
        } else if (TextUtils.equals("redirect_outer", button.operateWay)) {
            if (TextUtils.isEmpty(button.operateContent)) {
                ExceptionUtil.uploadSentry("EP5C26");
            } else {
                launch(h5cControllerId, H5CWebViewActivity.this, button.operateContent, H5cPageConfig.DEFAULT_TITLE);
            }
        } else {
            ExceptionUtil.uploadSentry("EP5C24");
            finishImmediately();
        }
    }

    /**
     * Routing the plain finish through finishImmediately means every finish path, including
     * finish(reason), attaches results and notifies the controller.
     */
    @Override
    public void finish() {
        finishImmediately();
    }

    public void finish(Constants.ActivityFinishReason reason) {
        LogUtil.d("h5c finish reason: " + reason);
        this.finishReason = reason;
        finish();
    }

    public Constants.ActivityFinishReason getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(Constants.ActivityFinishReason finishReason) {
        this.finishReason = finishReason;
    }

    /**
     * Only one result is set. nativePageResult wins; otherwise pageResult is used only if
     * hasResult is true. If neither applies, setResult is not called here. The controller is told
     * about the finished page after super.finish.
     */
    private void finishImmediately() {
        if (nativePageResult != null) {
            Intent intent = new Intent();
            intent.putExtra("data", nativePageResult.toString());
            setResult(Activity.RESULT_CANCELED, intent);
        } else if (pageResult != null && hasResult) {
            Intent intent = new Intent();
            intent.putExtra("data", pageResult.toString());
            setResult(Activity.RESULT_OK, intent);
        }

        super.finish();

        if (controller != null) {
            controller.handlePageFinish(this);
        }
    }

    public String getH5cControllerId() {
        return h5cControllerId;
    }

    /**
     * Creates the object on first use, then copies the entries of result into it through
     * LogicUtil.jsonPutAll.
     */
    public void mergePageResult(JSONObject result) {
        if (pageResult == null) {
            pageResult = new JSONObject();
        }

        LogicUtil.jsonPutAll(pageResult, result);
    }

    public void mergeNativePageResult(JSONObject result) {
        if (nativePageResult == null) {
            nativePageResult = new JSONObject();
        }

        LogicUtil.jsonPutAll(nativePageResult, result);
    }

    /**
     * A null model is ignored. Each extra value is turned into text with String.valueOf, so a null
     * value becomes "null". Any exception during tracking is reported under EP5C27 rather than
     * thrown.
     */
    public void trackData(HubbleDataModel hubbleDataModel) {
        if (hubbleDataModel == null) {
            return;
        }

        try {
            Map<String, String> extraMap = new HashMap<>(8);
            Map<String, Object> innerExtraMap = hubbleDataModel.extras;
            if (innerExtraMap != null) {
                for (Map.Entry<String, Object> entry : innerExtraMap.entrySet()) {
                    extraMap.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            EpayDaTrackUtil.trackEvent(hubbleDataModel.category,
                    hubbleDataModel.page,
                    hubbleDataModel.module,
                    hubbleDataModel.position,
                    hubbleDataModel.eventId,
                    extraMap);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C27");
        }
    }
}
