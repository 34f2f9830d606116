/*
 * Shows a swipeable full-screen preview of media items, with a horizontal strip of the currently
 * selected items underneath and a toggle that selects or deselects the item on screen. All shared
 * state lives in the activity-scoped view model. previewMediaData supplies the pager list and
 * starting position, selectedHolder holds the selection and notifies observers, and sendSelected
 * and processing carry the back, send and progress signals. The pager, the strip and the toggle
 * stay in step through currentPagerPosition, which is updated on each page change. Pager media
 * playback is stopped on pause and released when the view is destroyed.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.netease.ntunisdk.piclib.adapter.PrevListAdapter;
import com.netease.ntunisdk.piclib.adapter.PrevPagerAdapter;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.adapter.ShowLocalRecAdapter;
import com.netease.ntunisdk.piclib.constant.ConstantLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewMediaFragment extends PicLibBaseFragment {

    /**
     * The layout is looked up by this name at runtime through ResUtil, so a layout with exactly
     * this name must exist.
     */
    private final String theLayout = "fragment_us_preview_media";
    private TextView tvSelectedIndex;
    private PrevPagerAdapter prevPagerAdapter;
    private PrevListAdapter prevListAdapter;
    /**
     * Index into the pager data of the page now on screen. The select toggle reads it to pick its
     * target, and strip clicks compare against it.
     */
    private int currentPagerPosition;
    /**
     * Copied from previewMediaData.position. It is used both as a pager index and as an index into
     * the strip list.
     */
    private int initPosition;
    private ViewModelPicLib viewModelPicLib;

    public PreviewMediaFragment() {

    }

    public static PreviewMediaFragment newInstance() {
        return new PreviewMediaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);

        init(view);

        return view;
    }

    private void handleArabLayout(View view) {
        // In right-to-left mode, the back arrow is swapped for its mirrored drawable.
        if (viewModelPicLib.arabFlag) {
            ((ImageView) view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_preview_return"))).setImageResource(ResUtil.getDrawableId(getContext(), "svg_us_picedit_return_rtl"));
        }
    }

    private void init(View view) {
        tvSelectedIndex = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_preview_pager_selected_index"));
        FrameLayout flSelect = view.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_pager_selected"));
        view.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_preview_ori_image"));
        Button btSend = view.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_preview_send"));
        TextView tvEdit = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_edit"));
        ViewPager2 vpPager = view.findViewById(ResUtil.getIdId(getContext(), "vp_us_pic_lib_preview_pager"));
        RecyclerView rvList = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_list"));
        LinearLayout llBack = view.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_preview_back"));
        RelativeLayout rlFunc = view.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_preview_func"));
        RelativeLayout rvTop = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_top"));
        RelativeLayout rvBg = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_bg"));
        View vFuncTop = view.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_preview_func_top"));
        FrameLayout flRvBg = view.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_rv_bg"));

        // The view model is scoped to the activity, so this fragment shares its state with the
        // activity's other fragments. It must be fetched before handleArabLayout and every later
        // read of viewModelPicLib.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstantLegacy.VMPFactory).get(ViewModelPicLib.class);

        handleArabLayout(view);

        //根据 ViewModel.previewMediaData 构建界面
        initPosition = viewModelPicLib.previewMediaData.position;

        // Sets the strip's initial visibility from the selection present at creation. The
        // selectedHolder observer below keeps it in step afterwards.
        if (viewModelPicLib.selectedHolder.selectedList.size() > 0) {
            flRvBg.setVisibility(View.VISIBLE);
            vFuncTop.setVisibility(View.INVISIBLE);
        }

        //返回按钮点击事件
        llBack.setOnClickListener(v -> {
            // false reports leaving the preview without sending.
            viewModelPicLib.sendSelected.setValue(false);
        });

        //完成按钮点击事件
        btSend.setOnClickListener(v -> {
            // With nothing selected, the tap is ignored and the label stays unchanged.
            if(viewModelPicLib.selectedHolder.selectedList.size() <= 0) {
                return;
            }
            //完成按钮设置为发送中
            btSend.setText(ResUtil.getString(getContext(), "picedit_sending"));

            // The label is switched to the sending text first. The processing observer later
            // rewrites it from the selection count.
            viewModelPicLib.sendSelected.setValue(true);
        });


        //监听选中列表变化
        //清空列表时，隐藏底部预览图标
        final int notOverResId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_not_over");
        final int overResId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_over");

        // Restyles the finish button on each selection change. For example, with 3 items it reads
        // "finish(3)" in white on the active shape, and with 0 it reverts to the dimmed plain
        // label and hides the strip background. The visibility checks skip redundant updates.
        viewModelPicLib.selectedHolder.observe(getViewLifecycleOwner(), selectedList -> {
            //更改选择总数
            if (selectedList.size() > 0) {
                //设置完成按钮为可用样式
                btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white"));
                btSend.setBackgroundResource(overResId);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish") + "(" + viewModelPicLib.selectedHolder.selectedList.size() + ")");
                if (flRvBg.getVisibility() != View.VISIBLE) {
                    flRvBg.setVisibility(View.VISIBLE);
                    vFuncTop.setVisibility(View.INVISIBLE);
                }
            } else {
                //设置完成按钮为未选中样式
                btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white_alpha"));
                btSend.setBackgroundResource(notOverResId);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));
                if (flRvBg.getVisibility() == View.VISIBLE) {
                    flRvBg.setVisibility(View.INVISIBLE);
                    vFuncTop.setVisibility(View.VISIBLE);
                }
            }

        });

        //显示图片或者视频的ViewPager
        prevPagerAdapter = new PrevPagerAdapter(this, viewModelPicLib.previewMediaData.list);
        vpPager.setAdapter(prevPagerAdapter);
        //先滚动到初始位置
        vpPager.setCurrentItem(initPosition);
        currentPagerPosition = initPosition;
        // A positive selectedIndex means the item is selected and gives its order. For example, 2
        // shows a checked toggle reading "2", while 0 shows an unchecked, empty toggle.
        int index = prevPagerAdapter.getData().get(initPosition).selectedIndex;
        updateSelectedState(index > 0, String.valueOf(index));

        vpPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On each page change, the toggle is refreshed, the position recorded, the
                // matching strip item highlighted, and the strip scrolled to the same position
                // number.
                int index = prevPagerAdapter.getData().get(position).selectedIndex;
                updateSelectedState(index > 0, String.valueOf(index));
                currentPagerPosition = position;
                prevListAdapter.updateItem(prevPagerAdapter.getData().get(position));
                rvList.smoothScrollToPosition(position);
            }
        });

        // A tap on a page toggles the top bar, function bar and strip together, switching to a
        // black background while they are hidden. The listener returns true when the controls are
        // shown again and false when they are hidden.
        prevPagerAdapter.setOnItemClickListener(() -> {
            if (rlFunc.getVisibility() == View.VISIBLE) {
                rlFunc.setVisibility(View.GONE);
                rvTop.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                rvBg.setBackgroundColor(ResUtil.getColorId(getContext(), "pic_lib_black"));
                return false;
            } else {
                rlFunc.setVisibility(View.VISIBLE);
                rvTop.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.VISIBLE);
                rvBg.setBackgroundColor(ResUtil.getColorId(getContext(), "pic_lib_white"));
                return true;
            }
        });

        rvList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        OtherUtils.cancelItemAnimator(rvList);
                /*
                设置底部可滚动小图适配器
                 */
        List<MediaInfoEntity> listTmp = new ArrayList<>(viewModelPicLib.selectedHolder.selectedList.size());
        // Clears the highlight flag on every selected entity, then marks only the one at
        // initPosition. The bounds check leaves nothing highlighted when initPosition is out of
        // range, for example 2 selected items with initPosition 5.
        for (MediaInfoEntity mediaInfoEntity : viewModelPicLib.selectedHolder.selectedList) {
            mediaInfoEntity.previewListSelected = false;
            listTmp.add(mediaInfoEntity);
        }
        if (listTmp.size() > 0 && initPosition < listTmp.size()) {
            listTmp.get(initPosition).previewListSelected = true;
        }
        prevListAdapter = new PrevListAdapter(this, listTmp, viewModelPicLib.selectedHolder, getContext());
        for(int i = 0; i< listTmp.size(); i++){
            MediaInfoEntity infoEntity = listTmp.get(i);
            // Registers each strip entity with the strip adapter at its list index, in UPDATE
            // state.
            viewModelPicLib.selectedHolder.addAdapter(infoEntity, prevListAdapter, i,  prevListAdapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE, false);
        }
        prevListAdapter.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(MediaInfoEntity mediaInfoEntity, int position) {
                // Maps the tapped strip item back to its pager page. indexOf returns -1 when the
                // item is not in the pager list, and that case is ignored, as is tapping the page
                // already shown.
                int pagerPosition = prevPagerAdapter.getData().indexOf(mediaInfoEntity);
                if (currentPagerPosition != pagerPosition && pagerPosition >= 0) {
                    prevPagerAdapter.notifyItemChanged(pagerPosition);
                    vpPager.setCurrentItem(pagerPosition);
                }

            }

            @Override
            public void onItemSelected(MediaInfoEntity mediaInfoEntity, ShowLocalRecAdapter adapter, int tag) {

            }
        });

        // When an item is added to the strip, the strip scrolls to its last entry so the new item
        // is visible.
        prevListAdapter.setOnAddedListener(() -> rvList.smoothScrollToPosition(prevListAdapter.getItemCount() - 1));

        rvList.setAdapter(prevListAdapter);
        rvList.smoothScrollToPosition(initPosition);

        addObserver(new AdapterRefreshObserver(prevListAdapter));

        flSelect.setOnClickListener(v -> {
            // Removing or adding goes through selectedHolder. The new selectedIndex is read from
            // the entity afterwards to redraw the toggle. When adding, -1 is passed as the
            // position.
            MediaInfoEntity mediaInfoEntity = prevPagerAdapter.getData().get(currentPagerPosition);
            //移除选中
            if (mediaInfoEntity.selectedIndex > 0) {
                viewModelPicLib.selectedHolder.removeEntity(mediaInfoEntity);
            } else {//新增选中
                viewModelPicLib.selectedHolder.addEntity(mediaInfoEntity, prevListAdapter, -1, prevListAdapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.ADD);
            }

            //显示选择序号
            updateSelectedState(mediaInfoEntity.selectedIndex > 0, String.valueOf(mediaInfoEntity.selectedIndex));
        });

        // Ignores the emitted value and rebuilds the label from the current count. For example, 0
        // gives the plain finish text and 4 gives "finish(4)".
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), aBoolean -> {
            int count = viewModelPicLib.selectedHolder.selectedList.size();
            btSend.setText(ResUtil.getString(getContext(), "picedit_finish") + (count > 0 ? "(" + count + ")" : ""));
        });
    }

    /**
     * An unselected state always shows empty text, so an index of 0 or less is never displayed.
     */
    public void updateSelectedState(boolean select, String text) {
        tvSelectedIndex.setSelected(select);
        if (!select) {
            text = "";
        }
        tvSelectedIndex.setText(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback whenever the fragment leaves the foreground.
        prevPagerAdapter.stopMediaPlayer();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is released together with the view, after the pause stop has run.
        prevPagerAdapter.destroyMediaPlayer();
    }

}
