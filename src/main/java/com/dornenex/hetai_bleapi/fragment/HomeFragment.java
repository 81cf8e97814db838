/*
 * Shows the home screen: a swipeable card pager of ad entries with a matching indicator row, plus
 * two entries that each hand a device screen name to LoginInterceptor. onCreateView must call
 * initViews before initData, because initData uses the views and the adapter that initViews
 * creates. The list ads is shared by the adapter, the page listener and the request callback, and
 * each time it is refilled the indicator, pager and adapter are reset from its size. Besides
 * sending the ad request, initData fills the list with a single placeholder and hides the cards;
 * the request's onNext or onError makes them visible again.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.AdEntitiy;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.utils.login.LoginInterceptor;
import com.dornenex.hetai_bleapi.wigdet.card.CardIndicatorView;
import com.dornenex.hetai_bleapi.wigdet.card.CardPageTransformer;
import com.dornenex.hetai_bleapi.wigdet.card.CardViewPager;
import com.dornenex.hetai_bleapi.wigdet.card.CardViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */
public class HomeFragment extends Fragment {

    private CardIndicatorView mCivCard;
    private LinearLayout mLlBloodPressure;
    private LinearLayout mLlBodyFat;
    private CardViewPager mVpCard;
    private CardViewPagerAdapter adapter;
    private List<AdEntitiy> ads = new ArrayList<>();

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        initData();
        return view;
    }

    private void initData() {
        HeathMethods.getInstance().getAds(new BaseSubscriber<List<AdEntitiy>>() {
            @Override
            public void onError(Throwable e) {
                // On failure the list keeps the placeholder that the end of initData put there,
                // and it is simply made visible.
                mCivCard.setVisibility(View.VISIBLE);
                mVpCard.setVisibility(View.VISIBLE);
                super.onError(e);
            }

            @Override
            public void onNext(final List<AdEntitiy> adEntitiys) {
                // An answer that arrives after the fragment has left its screen has nothing to show.
                if (getActivity() == null) {
                    return;
                }
                // An empty reply is handled like no data: one placeholder card is shown and no
                // page listener is added.
                if (adEntitiys.size() == 0) {
                    ads.clear();
                    ads.add(new AdEntitiy("http://www.com", "http://www.company.example"));
                    mCivCard.initIndicator(ads.size(), R.drawable.ci_checked, SystemUtils.dip2px(getActivity(), 33.0F), R.drawable.ci_unchecked, SystemUtils.dip2px(getActivity(), 20.0F), SystemUtils.dip2px(getActivity(), 3.0F), SystemUtils.dip2px(getActivity(), 5.0F));
                    // The pager keeps size + 2 pages alive on each side of the current one, e.g. 5
                    // for 3 ads.
                    mVpCard.setOffscreenPageLimit(ads.size() + 2);
                    // With one placeholder the pager opens on item 50, and 50 % 1 = 0 matches the
                    // only indicator entry.
                    mVpCard.setCurrentItem(ads.size() * 50, true);
                    adapter.notifyDataSetChanged();
                } else {
                    ads.clear();
                    ads.addAll(adEntitiys);
                    mCivCard.initIndicator(ads.size(), R.drawable.ci_checked, SystemUtils.dip2px(getActivity(), 33.0F), R.drawable.ci_unchecked, SystemUtils.dip2px(getActivity(), 20.0F), SystemUtils.dip2px(getActivity(), 3.0F), SystemUtils.dip2px(getActivity(), 5.0F));
                    mVpCard.setOffscreenPageLimit(ads.size() + 2);
                    adapter.notifyDataSetChanged();
                    // With 3 ads the pager opens on item 150, and 150 % 3 = 0 lines up with the
                    // first indicator entry.
                    mVpCard.setCurrentItem(ads.size() * 50, true);
                    mVpCard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Page positions run far past the list size, so the modulo folds them
                            // back: with 3 ads, page 151 selects indicator entry 1. Every clear of
                            // ads is followed at once by an add, so the divisor is at least 1
                            // here.
                            mCivCard.setSelectedCard(position % ads.size());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                }
                mCivCard.setVisibility(View.VISIBLE);
                mVpCard.setVisibility(View.VISIBLE);
            }
        });
        // These lines run right after the request call and build the placeholder state that
        // onError leaves in place.
        ads.clear();
        ads.add(new AdEntitiy("http://www.com", "http://www.company.example"));
        mCivCard.initIndicator(ads.size(), R.drawable.ci_checked, SystemUtils.dip2px(getActivity(), 33.0F), R.drawable.ci_unchecked, SystemUtils.dip2px(getActivity(), 20.0F), SystemUtils.dip2px(getActivity(), 3.0F), SystemUtils.dip2px(getActivity(), 5.0F));
        mVpCard.setOffscreenPageLimit(ads.size() + 2);
        mVpCard.setCurrentItem(ads.size() * 50, true);
        adapter.notifyDataSetChanged();
        // INVISIBLE rather than GONE keeps the cards' layout space reserved while they are hidden.
        mCivCard.setVisibility(View.INVISIBLE);
        mVpCard.setVisibility(View.INVISIBLE);
    }


    private void initViews(View view) {
        mCivCard = (CardIndicatorView) view.findViewById(R.id.civ_card);
        mLlBodyFat = (LinearLayout) view.findViewById(R.id.ll_body_fat);
        mLlBloodPressure = (LinearLayout) view.findViewById(R.id.ll_blood_pressure);
        mVpCard = (CardViewPager) view.findViewById(R.id.vp_card);
        // The adapter receives the ads field, which initData and onNext refill before each
        // notifyDataSetChanged.
        adapter = new CardViewPagerAdapter(ads, getContext());
        mVpCard.setAdapter(adapter);
        mVpCard.setPageTransformer(true, new CardPageTransformer(getContext()));
        //体脂仪 主页
        mLlBodyFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is the app's package name plus a fixed suffix, passed to
                // LoginInterceptor with the context and a null third argument.
                LoginInterceptor.interceptor(getContext(), getActivity().getPackageName() + ".BodyFat", null);
            }
        });
        //血压仪 主页
        mLlBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginInterceptor.interceptor(getContext(), getActivity().getPackageName() + ".BloodPulse", null);
            }
        });
    }
}
