/*
 * Holds the item list behind a list adapter and answers count, item and id from it; subclasses
 * supply getView.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; subclasses make the views.
 */
public abstract class BaseSDKAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected List<T> datas = new ArrayList<>();

    public BaseSDKAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<T> datas) {
        // A null list becomes an empty one, so getCount never fails; the given list is kept as
        // passed, and notifyDataSetChanged redraws the list.
        this.datas = datas != null ? datas : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items move.
        return position;
    }
}
