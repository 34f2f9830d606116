/*
 * An icon view that, when tapped, either sends a bank-card scan broadcast or shows a tip dialog
 * whose title, message and optional image depend on its type. The type comes from an XML attribute
 * or from setType, and setContent supplies the text for the custom type. On each click the outer
 * listener runs first. The view then creates a dialog builder on first use, builds the dialog for
 * the current type and shows it on the activity found from the view.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.ui.ImageMessageFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TipsView extends ImageView {
    public static final int PHONE = 0;//mobile
    public static final int BANKSCAN = 1;//bankscan
    public static final int NAME = 4;//account name
    public static final int CVV = 5;//cvv
    public static final int EXPIRE = 6;//expire
    public static final int NULL_TYPE = -6;//custom tips

    /**
     * Created on the first click and reused on later clicks. The kind chosen then stays even if
     * the type changes later: the image builder for CVV or EXPIRE, the title builder otherwise.
     */
    private TipDialogBuilder dialogBuilder = null;
    private FragmentActivity activity;
    //define type
    private
    @TipsType
    int type = NULL_TYPE;
    //custom args
    private String title;
    private String desc;
    //define icon
    private int defTipIconRes = R.drawable.epaysdk_icon_tips;
    private int defBankScanIconRes = R.drawable.epaysdk_icon_camera_scan;
    //define inner dialog img resource
    private int resExDateImg = R.drawable.epaysdk_img_expire;
    private int resSafeCodeImg = R.drawable.epaysdk_img_cvv;
    /**
     * Formatted with the service phone number when the NAME tip is shown.
     */
    private int resNameTipString = R.string.epaysdk_account_desc;

    //outer listener
    private OnClickListener outerListener;

    public TipsView(Context context) {
        super(context);
        init(null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // CENTER draws the icon at its own size in the middle of the view, without scaling.
        setScaleType(ScaleType.CENTER);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.epaysdk_TipsView, 0, 0);
            // Falls back to the custom type when the XML does not set a type.
            type = a.getInt(R.styleable.epaysdk_TipsView_epaysdk_tipsType, NULL_TYPE);
            a.recycle();
        }
        // Resolved once, during construction. If it is null, a click runs only the outer listener.
        activity = (FragmentActivity) LogicUtil.getActivityFromView(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outerListener != null) {
                    outerListener.onClick(v);
                }
                if (activity == null) {
                    return;
                }
                if (type == BANKSCAN) {
                    // The scan type shows no dialog. It only sends this action through
                    // LocalBroadcastManager, which delivers it to receivers in the same app.
                    Intent intent = new Intent("com.netease.epaysdk.scan.bankcard");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    return;
                }

                DialogFragment dialog = null;
                //if dialogBuilder==null,then new default builder
                if (dialogBuilder == null) {
                    if (type == CVV || type == EXPIRE) {
                        dialogBuilder = new ImageMessageFragment.Builder();
                    } else {
                        dialogBuilder = new TitleMessageFragment.Builder();
                    }
                }

                // Only PHONE, NAME, CVV and EXPIRE have built-in texts. Any other type leaves the
                // dialog null here.
                switch (type) {
                    case PHONE:
                        dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_phone)).setMsg(getResources().getString(R.string.epaysdk_phone_desc)).build();
                        break;
                    case NAME:
                        dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_account_tips)).setMsg(getResources().getString(resNameTipString, BaseData.getSerivcePhone())).build();
                        break;
                    case CVV:
                        dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_cvv_tips)).setMsg(getResources().getString(R.string.epaysdk_cvv_desc)).topImage(resSafeCodeImg).build();
                        break;
                    case EXPIRE:
                        dialog = dialogBuilder.setTitle(getResources().getString(R.string.epaysdk_expire_tips)).setMsg(getResources().getString(R.string.epaysdk_expire_desc)).topImage(resExDateImg).build();
                        break;
                }
                //custom resource
                if (type == NULL_TYPE && !TextUtils.isEmpty(desc)) {
                    dialog = dialogBuilder.setTitle(title).setMsg(desc).build();
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Skips showing when no dialog was built or the fragment manager is already
                // destroyed.
                if (dialog != null && !fragmentManager.isDestroyed()) {
                    // Marks the activity's fragment state as not saved just before showing, so the
                    // show call is not refused after state has been saved.
                    activity.onStateNotSaved();
                    dialog.show(fragmentManager, dialog.getClass().getSimpleName());
                }
            }
        });
    }

    /**
     * These texts are used only when the type is NULL_TYPE. Other types use their built-in
     * strings.
     */
    public void setContent(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    /**
     * outer listener is called before the view's own click handling
     *
     * @param outerListener
     */
    public void setOuterClickListener(OnClickListener outerListener) {
        this.outerListener = outerListener;
    }

    /**
     * scan bank style = 1, other types use the tips icon
     */
    public void setType(int type) {
        // Only this method changes the icon. A type read from XML in init leaves the image set in
        // the layout.
        this.type = type;
        if (type == BANKSCAN) {
            setImageResource(defBankScanIconRes);
        } else {
            setImageResource(defTipIconRes);
        }
    }

    /**
     * SOURCE retention means the annotation only marks the type field in source and is dropped at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TipsType {

    }

}
