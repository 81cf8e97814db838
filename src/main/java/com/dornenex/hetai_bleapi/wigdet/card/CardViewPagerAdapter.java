/*
 * Adapter reporting a fixed page count and mapping each page to an ad by modulo. instantiateItem
 * inflates item_card, loads the ad image into it with Picasso, adds the view to the container and
 * returns that same view as the page key. This is why isViewFromObject compares them directly and
 * destroyItem removes it.
 */
package com.dornenex.hetai_bleapi.wigdet.card;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.WebActivity;
import com.dornenex.hetai_bleapi.network.entity.AdEntitiy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页广告卡片：页数固定为一个大数，第 position 页显示第 position % 广告数 张卡片，可左右循环滑动；
 * 点击卡片用 WebActivity 打开它的链接
 */
public class CardViewPagerAdapter extends PagerAdapter {

    /**
     * Fixed, so the list may change between notifyDataSetChanged calls without the ViewPager
     * seeing a different count; HomeFragment starts at 50 times the ad count.
     */
    private static final int COUNT = 10000;

    /**
     * Kept by reference; the list must not be empty when a page is built, since size 0 makes the
     * modulo throw.
     */
    private List<AdEntitiy> ads;
    private Context context;

    public CardViewPagerAdapter(List<AdEntitiy> ads, Context context) {
        this.ads = ads;
        this.context = context;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 ads, page 5000 shows 5000 % 3 = 2, the third ad.
        final AdEntitiy ad = ads.get(position % ads.size());
        View view = LayoutInflater.from(context).inflate(R.layout.item_card, container, false);
        ImageView ivCard = (ImageView) view.findViewById(R.id.iv_card);
        // The placeholder shows while loading and also when loading fails.
        Picasso.with(context)
                .load(ad.getImage())
                .placeholder(R.drawable.card_placeholder)
                .error(R.drawable.card_placeholder)
                .into(ivCard);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // The link goes to WebActivity under the extra key url; ad is final, so each card
                // opens its own link.
                intent.putExtra("url", ad.getUrl());
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on notifyDataSetChanged, so cards already made show the new ads.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
