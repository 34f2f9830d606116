/*
 * A settings-style row that inflates a shared item layout with a key label, a value text, a next
 * arrow and an optional tip icon. The two-argument constructor reads styled XML attributes to set
 * minimum height, texts, visibility and alignment. The setters change the same views afterwards.
 * When given non-empty content, the tip icon opens a message dialog on the hosting activity.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

/*
epaysdk_itemKey:    左侧key字段名称
epaysdk_itemKeyVisible: 左侧key字段可见性
epaysdk_itemKeyAlignTop:往上靠齐

epaysdk_itemValue: 右侧value字段名称
epaysdk_itemValueVisible:右侧value字段名称可见性
epaysdk_itemValueAlignLeft:向左靠齐

epaysdk_itemNextVisible: 右侧箭头隐显
*/
public class CommonItemLayout extends LinearLayout {
    private TextView tvName;
    private TextView tvTips;
    private ImageView ivNext;
    private LinearLayout llItemContent;
    private ImageView ivShowTip;

    public CommonItemLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Both constructors call this before anything else, because every setter and the attribute
     * code use the views it looks up.
     */
    private void init() {
        inflate(getContext(), R.layout.epaysdk_item_common, this);
        llItemContent = findViewById(R.id.ll_item_content);
        tvName = findViewById(R.id.tvName);
        tvTips = findViewById(R.id.tvTips);
        ivNext = findViewById(R.id.ivNext);
        ivShowTip=findViewById(R.id.ivShowTip);
    }

    public void setKey(String key){
        tvName.setText(key);
    }

    public void setKeyValue(String key,String value){
        tvName.setText(key);
        tvTips.setText(value);
    }

    public void setNextVisible(boolean visible){
        ivNext.setVisibility(visible?VISIBLE:GONE);
    }

    /**
     * Null or empty content hides the icon. Any other value shows it and sets a listener that
     * opens a dialog with that text.
     */
    public void setShowTipContent(final String content){
        if(!TextUtils.isEmpty(content)){
            ivShowTip.setVisibility(VISIBLE);
            ivShowTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context must be a FragmentActivity for this cast to succeed when
                    // the icon is tapped.
                    FragmentActivity activity=(FragmentActivity)v.getContext();
                    TitleMessageFragment fragment=new TitleMessageFragment.Builder().setMsg(content).build();
                    // The dialog is tagged with its class's simple name.
                    LogicUtil.showFragmentKeepAll(fragment,fragment.getClass().getSimpleName(),activity);
                }
            });
        }
        else{
            ivShowTip.setVisibility(GONE);
        }
    }

    public void setValue(String value) {
        tvTips.setText(value);
    }

    /**
     * Only this constructor applies XML attributes. The one-argument constructor keeps whatever
     * the inflated layout defines.
     */
    public CommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.epaysdk_CommonItem, 0, 0);
        // A value of 0 means the attribute is absent, and the check below then leaves the layout's
        // own minimum height in place.
        int miniHeight = a.getDimensionPixelSize(R.styleable.epaysdk_CommonItem_epaysdk_itemMinHeight, 0);
        String key = a.getString(R.styleable.epaysdk_CommonItem_epaysdk_itemKey);
        // Defaults when attributes are missing: key and value are visible, the key is vertically
        // centred, the value is right-aligned and the arrow is hidden.
        boolean keyVisible = a.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemKeyVisible, true);
        boolean keyAlignTop = a.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemKeyAlignTop, false);
        String value = a.getString(R.styleable.epaysdk_CommonItem_epaysdk_itemValue);
        boolean valueVisible = a.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemValueVisible, true);
        boolean valueAlignLeft = a.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemValueAlignLeft, false);
        boolean nextVisible = a.getBoolean(R.styleable.epaysdk_CommonItem_epaysdk_itemNextVisible, false);

        // All attribute values are read into locals before recycling, since the TypedArray must
        // not be used afterwards.
        a.recycle();
        if (miniHeight != 0) {
            llItemContent.setMinimumHeight(miniHeight);
        }
        tvName.setText(key);
        tvName.setVisibility(keyVisible ? VISIBLE : GONE);
        if (keyAlignTop) {
            tvName.setGravity(Gravity.TOP);
            // Sets a top padding of 15 dp, zeroes the left and bottom padding and keeps the
            // existing right padding.
            tvName.setPadding(0, UiUtil.dp2px(getContext(), 15),tvName.getPaddingRight(),0);
        } else {
            tvName.setGravity(Gravity.CENTER_VERTICAL);
        }

        tvTips.setText(value);
        tvTips.setVisibility(valueVisible ? VISIBLE : GONE);
        if (valueAlignLeft) {
            // The value is aligned left or right, and is always centred vertically.
            tvTips.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            tvTips.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        ivNext.setVisibility(nextVisible ? VISIBLE : GONE);
    }
}
