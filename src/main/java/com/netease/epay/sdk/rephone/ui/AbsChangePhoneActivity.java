/*
 * Base class for the phone-change screens. It builds each screen's presenter by reflection from
 * the subclass's generic type argument before the parent onCreate runs, and it releases that
 * presenter in onDestroy. Every result leaves a screen through deal: the screen finishes and the
 * event goes to the controller registered as "modifyPhone". The customer-service dialog offers
 * cancel or an online help web page. On transparent pages, both dialog buttons also report the
 * error through deal, except for code "FC0000".
 */
package com.netease.epay.sdk.rephone.ui;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.qconfig.StaticUrlsConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.rephone.ModifyPhoneController;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.AbsPresenter;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbsChangePhoneActivity<P extends AbsPresenter> extends SdkActivity {

    /**
     * Fragment tag used when showing the customer-service dialog.
     */
    static final String SHOW_CUSTOMER_SERVICE_DIALOG = "showCustomerServiceDialog";

    P presenter;

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    /**
     * Subclasses that show no content of their own return true, so the dialog buttons also deliver
     * a result and close the invisible page.
     */
    public boolean transparentPage() {
        return false;
    }

    @SuppressWarnings({"AlibabaMethodTooLong", "unchecked"})
    protected void createPresenter() {
        try {
            Type type = getClass().getGenericSuperclass();
            Class<P> presenterClassType = (Class<P>) ((ParameterizedType) type).getActualTypeArguments()[0];
            Constructor constructor = presenterClassType.getConstructor(new Class[]{this.getClass()});
            Object obj = constructor.newInstance(this);
            if (obj.getClass().isAssignableFrom(presenterClassType)) {
                presenter = presenterClassType.cast(obj);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0022_P");
        }
    }

    /**
     * Finishes the screen first, so it closes even when no "modifyPhone" controller is registered;
     * in that case the event is dropped.
     */
    public void deal(BaseEvent event) {
        finish();
        event.activity = this;
        ModifyPhoneController controller = (ModifyPhoneController) ControllerRouter.getController("modifyPhone");
        if (controller != null) {
            controller.deal(event);
        }
    }

    void failedOnInvalidateControllerParam() {
        // Reports an invalid-parameter failure with code "FC1905".
        deal(new BaseEvent("FC1905", "参数非法"));
    }

    @CallSuper
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the parent onCreate so the presenter exists for any setup that onCreate
        // starts; subclasses call it from onCreateSdkActivity.
        createPresenter();

        super.onCreate(savedInstanceState);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and cleared so the presenter does not outlive this activity; the null check
        // covers a failed createPresenter.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * Shows a two-button dialog with a fixed warning text. errorCode and errorMsg are only used as
     * the dialog code and to build the event that the buttons send through deal.
     */
    public void showCustomerServiceDialog(@NonNull final String errorCode, final String errorMsg) {
        final String msg = getString(R.string.epaysdk_password_phone_warn);
        TwoButtonMessageFragment dialogFragment = TwoButtonMessageFragment
                .getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                    @Override
                    public String getCode() {
                        return errorCode;
                    }

                    @Override
                    public String getLeft() {
                        return getString(R.string.epaysdk_cancel);
                    }

                    @Override
                    public String getMsg() {
                        return msg;
                    }

                    @Override
                    public void leftClick() {
                        // "FC0000" is the code ChangePhoneActivity passes for the user's own
                        // "number not available" exit; on a transparent page any other code is
                        // reported so the caller gets a result.
                        if (transparentPage() && !"FC0000".equals(errorCode)) {
                            // 透明页面回调，关闭trk前，先将控件回调
                            deal(new BaseEvent(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public void rightClick() {
                        StaticUrlsConfig staticUrlsConfig = new StaticUrlsConfig();
                        // Fills staticUrlsConfig from the "epaysdk_static_urls" config; queryUrl
                        // falls back to the given default page when "qykfUrl" is not present.
                        ConfigQuery.getInstance().queryCfg("epaysdk_static_urls", staticUrlsConfig);
                        String url = staticUrlsConfig.queryUrl("qykfUrl", "https://support.example/index.html");
                        WebViewActivity.launch(AbsChangePhoneActivity.this, url);

                        // The help page is launched before deal finishes this activity, so the web
                        // view still opens on transparent pages.
                        if (transparentPage() && !"FC0000".equals(errorCode)) {
                            // 透明页面回调，关闭trk前，先将控件回调
                            deal(new BaseEvent(errorCode, errorMsg));
                        }
                    }

                    @Override
                    public String getRight() {
                        return "在线客服";
                    }
                });
        dialogFragment.show(getSupportFragmentManager(), SHOW_CUSTOMER_SERVICE_DIALOG);
    }

    public void showToast(String content) {
        ToastUtil.show(this, content);
    }

}
