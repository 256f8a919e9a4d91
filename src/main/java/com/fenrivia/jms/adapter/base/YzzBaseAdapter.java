/*
 * Generic list adapter base: subclasses only build row views in getRealView, while the count,
 * items and ids all come from mDatas. The subclasses here replace mDatas with the list they are
 * given.
 */
package com.fenrivia.jms.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 数据在 mDatas, 子类实现 getRealView
 */
public abstract class YzzBaseAdapter<T> extends BaseAdapter {

    protected List<T> mDatas = new ArrayList<T>();

    //追加数据并刷新
    public void addData(List<T> data) {
        // Appends after the existing rows and redraws; when mDatas is a caller's list, that list
        // grows too.
        mDatas.addAll(data);
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }
}
