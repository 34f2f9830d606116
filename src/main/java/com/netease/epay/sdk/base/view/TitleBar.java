/*
 * Builds a title bar in code, from left to right: back icon, title, a right area for extra views,
 * and close icon. Back and close both start out calling back on the hosting SdkActivity.
 * setBackListener and setCloseListener replace that default for each icon.
 */
package com.netease.epay.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

/**
 * A title bar: back icon, title, a right area, close icon. Back and close run the screen's back
 * until a listener is set.
 */
public class TitleBar extends LinearLayout {
    protected final ImageView ivBack;
    protected final TextView tvTitle;
    protected final LinearLayout right;
    protected final ImageView ivClose;

    /**
     * backId and closeId become the icons' view ids, so a page can find them. The order of the
     * addView calls below sets the left-to-right order.
     */
    protected TitleBar(Context context, AttributeSet attrs, int backId, int closeId) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(UiUtil.dp2px(context, 48));
        ivBack = icon(backId, R.drawable.epaysdk_icon_back);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvTitle.setTextColor(getResources().getColor(R.color.epaysdk_text_title));
        tvTitle.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title fill the space left between the fixed-size icons
        // and the right area.
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        addView(right);
        ivClose = icon(closeId, R.drawable.epaysdk_icon_close);
        // Outside an SdkActivity, the default click does nothing.
        OnClickListener screenBack = v -> {
            Activity activity = LogicUtil.getActivityFromView(this);
            if (activity instanceof SdkActivity) {
                ((SdkActivity) activity).back(v);
            }
        };
        ivBack.setOnClickListener(screenBack);
        ivClose.setOnClickListener(screenBack);
    }

    /**
     * Adds a 48 dp square icon to the bar immediately, so the order of the calls places it.
     */
    private ImageView icon(int id, int res) {
        ImageView iv = new ImageView(getContext());
        iv.setId(id);
        iv.setImageResource(res);
        iv.setScaleType(ImageView.ScaleType.CENTER);
        int size = UiUtil.dp2px(getContext(), 48);
        addView(iv, new LayoutParams(size, size));
        return iv;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Replaces the default screen back for the back icon only.
     */
    public void setBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        ivClose.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        // INVISIBLE rather than GONE keeps the icon's 48 dp, so the title does not shift when the
        // icon hides.
        ivBack.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setCloseShow(boolean show) {
        ivClose.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
