/*
 * Wraps one inflated list row. It inflates the layout and stores itself in the row's tag, so a
 * recycled row hands back the same holder, and it caches child views by id. The static get either
 * builds a holder for a new row or reuses the one tagged on convertView, updating its position.
 * Each setter finds a child through the cache, changes it and returns the holder, so calls can be
 * chained.
 */
package com.dornenex.hetai_bleapi.adapter.abslistview;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class ViewHolder
{
    /**
     * Child views by id, filled lazily by getView so each findViewById runs once per row.
     */
    private final SparseArray<View> mViews;
    private int mPosition;
    private View mConvertView;
    private Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position)
    {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<>();
        // attachToRoot is false, so the parent's layout params apply but the list view attaches
        // the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position)
    {
        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // A recycled view must have been inflated by this class, so that its tag holds a
        // ViewHolder. Otherwise this cast throws. The holder now serves the new position.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    public int getPosition()
    {
        return mPosition;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId)
    {
        // A missing id stores null and is searched again on every call. The unchecked cast throws
        // ClassCastException at the caller if T does not match the view's real type.
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 加载网络图片
     */
    public ViewHolder loadImage(int viewId, String url, @DrawableRes int placeholder){
        ImageView view = getView(viewId);
        // The placeholder resource shows while loading and stays if the load fails.
        Picasso.with(mContext)
                .load(url)
                .error(placeholder)
                .placeholder(placeholder)
                .into(view);
        return this;
    }

    public ViewHolder setImage(int viewId, @DrawableRes int resId){
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener){
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setText(int viewId, String text){
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * colorId is passed to setBackgroundColor as a color value and is not resolved as a resource;
     * setTextBackgroundResource takes a resource id instead.
     */
    public ViewHolder setTextBackground(int viewId, int colorId){
        TextView view = getView(viewId);
        view.setBackgroundColor(colorId);
        return this;
    }

    public ViewHolder setTextBackgroundResource(int viewId, int resId){
        TextView view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int colorId){
        TextView view = getView(viewId);
        view.setTextColor(colorId);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility){
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }


}
