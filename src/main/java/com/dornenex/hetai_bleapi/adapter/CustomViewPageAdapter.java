/*
 * Pager adapter that inflates one page per drawable id in comm_data_ls and sets that drawable as
 * the page image's background. It removes each page from the container when the pager destroys it.
 */
package com.dornenex.hetai_bleapi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;

import java.util.List;

public class CustomViewPageAdapter extends PagerAdapter {

    /**
     * Holds only the most recently inflated page.
     */
    private View itemView;
    private Context context;
    public List<Integer> comm_data_ls;

    public CustomViewPageAdapter(Context context, List<Integer> comm_data_ls) {
        super();
        this.context = context;
        this.comm_data_ls = comm_data_ls;

    }

    @Override
    public int getCount() {
        // Page count equals the list size, so an empty list gives no pages.
        return comm_data_ls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Removes the page that instantiateItem added, once the pager lets it go.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 创建子view
        itemView = View.inflate(context, R.layout.item_viewpage_content, null);
        ImageView iv = (ImageView) itemView.findViewById(R.id.image);
        // The modulo keeps the index inside the list, e.g. position 5 with 3 images uses index 2.
        iv.setBackgroundResource(comm_data_ls.get(position % comm_data_ls.size()));
        container.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return itemView;
    }

}
