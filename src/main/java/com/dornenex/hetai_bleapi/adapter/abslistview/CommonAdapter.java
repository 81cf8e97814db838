/*
 * Base list adapter that binds a list of items to rows of one layout: getView gets a ViewHolder
 * for the row, reusing a recycled one, and passes it with the item to the subclass's convert. The
 * list is held by reference, so changes to it appear after notifyDataSetChanged.
 */
package com.dornenex.hetai_bleapi.adapter.abslistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter{

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mData;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> data, int itemLayoutId){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
        mItemLayoutId = itemLayoutId;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T item, int position);
}
