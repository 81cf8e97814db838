/*
 * Shows the health records of the currently chosen relative: a header with that member's avatar
 * and name, a two-tab pager with body-fat and blood-pressure pages, and a row of up to four
 * relative avatars that slides between a collapsed stack and an expanded row. Each onResume
 * rebuilds the avatar row from RelativeMemberManager, collapses it, redraws the header and fetches
 * both record lists again. Tapping an avatar while the row is expanded changes the manager's
 * current member and repeats the header and fetch steps. The two fetches share one waiting dialog,
 * which closes only after both have reported, counted through isReady. While the fragment is
 * resumed, a local broadcast of the record-changed action triggers the fetches again.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.network.entity.RelativeMemberEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.utils.RelativeMemberManager;
import com.dornenex.hetai_bleapi.utils.SystemUtils;
import com.dornenex.hetai_bleapi.wigdet.CircleImageView;
import com.dornenex.hetai_bleapi.wigdet.InnerViewPager;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.dornenex.hetai_bleapi.wigdet.tablayout.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

/**
 * 记录页面
 */
public class RecordFragment extends Fragment {

    /**
     * The tab strip takes its tabs and titles from this pager once setupWithViewPager is called in
     * initViews.
     */
    private TabLayout tabLayout;
    private InnerViewPager viewPager;
    /**
     * The header avatar and name always show RelativeMemberManager's current member and are
     * redrawn by resetMainUI.
     */
    private CircleImageView civMainAvatar;
    private TextView tvMainName;
    /**
     * Toggle for the avatar row. On EMUI5 its drawable is swapped after each animation; on other
     * systems it is flipped through rotationY.
     */
    private ImageView ivOpen;
    /**
     * Avatar slot n shows tempMembers element n-1. Slots 4, 3 and 2 are shifted right by 60, 40
     * and 20 dp when the row is collapsed, and slot 1 never moves.
     */
    private CircleImageView civAvatar4;
    private CircleImageView civAvatar3;
    private CircleImageView civAvatar2;
    private CircleImageView civAvatar1;
    /**
     * Each name sits under the avatar slot with the same number and is fully transparent while the
     * row is collapsed.
     */
    private TextView tvName4;
    private TextView tvName3;
    private TextView tvName2;
    private TextView tvName1;
    /**
     * Created at the end of initViews. showWaiting opens it, and the second dismissWaiting call
     * after that closes it.
     */
    private WaitingDialog waitingDialog;

    /**
     * True means the row is expanded with every translation at 0, so the next ivOpen tap collapses
     * it. resetRelatives sets it to false on every resume, so the first tap after a resume expands
     * the row.
     */
    private boolean isOpen = true;
    /**
     * Snapshot of the manager's relatives taken in resetRelatives. selectUser indexes into it, so
     * a tap picks from the list as it stood at the last resume.
     */
    private List<RelativeMemberEntity> tempMembers = new ArrayList<>();
    /**
     * Page fragments owned by this fragment and shared with the adapter. resetRecords reaches the
     * pages by their index in this list.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Two-step counter for the waiting dialog: false after showWaiting, true after the first fetch
     * reports.
     */
    private boolean isReady = false;

    /**
     * Queues the check on the main thread through an empty Observable observed there, so the flag
     * and the dialog are only touched on that thread. Trace: showWaiting sets false; the
     * blood-pressure reply arrives and sets true; the body-fat reply arrives and the dialog is
     * dismissed. showWaiting's own post is queued before either fetch starts.
     */
    private void dismissWaiting() {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                if (isReady) {
                    waitingDialog.dismiss();
                } else {
                    isReady = true;
                }
            }
        }).subscribe();
    }

    /**
     * Binds the views and sets up the pager, tabs and click handlers. It runs from onCreateView,
     * before onResume calls resetRelatives, which needs every view bound here.
     */
    private void initViews(View view) {
        viewPager = (InnerViewPager) view.findViewById(R.id.vp);
        tabLayout = (TabLayout) view.findViewById(R.id.tl);
        civMainAvatar = (CircleImageView) view.findViewById(R.id.civ_main_avatar);
        tvMainName = (TextView) view.findViewById(R.id.tv_main_name);

        ivOpen = (ImageView) view.findViewById(R.id.iv_open);

        civAvatar4 = (CircleImageView) view.findViewById(R.id.civ_avatar_4);
        civAvatar3 = (CircleImageView) view.findViewById(R.id.civ_avatar_3);
        civAvatar2 = (CircleImageView) view.findViewById(R.id.civ_avatar_2);
        civAvatar1 = (CircleImageView) view.findViewById(R.id.civ_avatar_1);

        tvName1 = (TextView) view.findViewById(R.id.tv_name_1);
        tvName2 = (TextView) view.findViewById(R.id.tv_name_2);
        tvName3 = (TextView) view.findViewById(R.id.tv_name_3);
        tvName4 = (TextView) view.findViewById(R.id.tv_name_4);

        // The order here fixes the tab positions used by resetRecords and getPageTitle: 0 is body
        // fat and 1 is blood pressure. A recreated view keeps the pages already made.
        if (fragmentList.isEmpty()) {
            fragmentList.add(new BodyFatFragment());
            fragmentList.add(new BloodPressureFragment());
        }

        // The adapter uses the child fragment manager, so the two pages live inside this fragment.
        // setupWithViewPager reads the tab titles from getPageTitle.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

        // dip2px converts the 4 dp indicator height and the 34 dp indicator width to pixels for
        // the current screen.
        tabLayout.setSelectedTabIndicatorHeight(SystemUtils.dip2px(getActivity(), 4));
        tabLayout.setIndicatorWidth(SystemUtils.dip2px(getActivity(), 34));


        // Both branches build one AnimatorSet whose animators all start together. The collapse
        // branch animates from 0 to the offsets that resetRelatives applies, and the expand branch
        // animates back from those offsets to 0.
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断我的亲友列表是否打开
                if (isOpen) {
                    // 准备动画
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(civAvatar4, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 60));
                    // Collapse: together with the avatar-4 animator above, slots 4, 3 and 2 slide
                    // right by 60, 40 and 20 dp. All four avatars then dim to 0.8 alpha and all
                    // four names fade to 0.
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(civAvatar3, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 40));
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(civAvatar2, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 20));
                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(civAvatar4, "alpha",
                            1F, 0.8F);
                    ObjectAnimator animator5 = ObjectAnimator.ofFloat(civAvatar3, "alpha",
                            1F, 0.8F);
                    ObjectAnimator animator6 = ObjectAnimator.ofFloat(civAvatar2, "alpha",
                            1F, 0.8F);
                    ObjectAnimator animator7 = ObjectAnimator.ofFloat(civAvatar1, "alpha",
                            1F, 0.8F);

                    ObjectAnimator animator8 = ObjectAnimator.ofFloat(tvName4, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 60));
                    ObjectAnimator animator9 = ObjectAnimator.ofFloat(tvName3, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 40));
                    ObjectAnimator animator10 = ObjectAnimator.ofFloat(tvName2, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), 20));
                    ObjectAnimator animator11 = ObjectAnimator.ofFloat(tvName4, "alpha",
                            1F, 0F);
                    ObjectAnimator animator12 = ObjectAnimator.ofFloat(tvName3, "alpha",
                            1F, 0F);
                    ObjectAnimator animator13 = ObjectAnimator.ofFloat(tvName2, "alpha",
                            1F, 0F);
                    ObjectAnimator animator14 = ObjectAnimator.ofFloat(tvName1, "alpha",
                            1F, 0F);

                    // Moves the button by (n-1)*20 dp, where n is the manager's current relative
                    // count. With 4 relatives that is 60 dp and with 2 it is 20 dp, which matches
                    // the offset of the outermost visible avatar.
                    ObjectAnimator animator15 = ObjectAnimator.ofFloat(ivOpen, "translationX",
                            0F, SystemUtils.dip2px(getActivity(), (RelativeMemberManager.getInstance().getRelatives().size() - 1) * 20));
                    // Turns the button from 180 back to 0 degrees, the same rotationY that
                    // resetRelatives sets for the collapsed state on systems other than EMUI5.
                    ObjectAnimator animator16 = ObjectAnimator.ofFloat(ivOpen, "rotationY",
                            180F, 0F);
                    animator16.setDuration(100);
                    AnimatorSet set = new AnimatorSet();
                    // The EMUI5 set leaves out the rotation. Once the set ends it shows ic_back
                    // instead, the drawable resetRelatives uses for the collapsed state on EMUI5.
                    if (SystemUtils.isEMUI5()) {
                        set.play(animator1).with(animator2).with(animator3).with(animator15).with(animator4)
                                .with(animator5).with(animator6).with(animator7)
                                .with(animator8).with(animator9).with(animator10)
                                .with(animator11).with(animator12).with(animator13).with(animator14);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The image change is posted to the main thread through an empty
                                // Observable observed there.
                                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                                        .doOnCompleted(new Action0() {
                                            @Override
                                            public void call() {
                                                ivOpen.setImageResource(R.drawable.ic_back);
                                            }
                                        }).subscribe();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        // Same animators as the EMUI5 case, plus the button's rotation, with no
                        // end listener.
                        set.play(animator1).with(animator2).with(animator3).with(animator15).with(animator4)
                                .with(animator5).with(animator6).with(animator7)
                                .with(animator8).with(animator9).with(animator10)
                                .with(animator11).with(animator12).with(animator13).with(animator14).with(animator16);
                    }
                    // The set's duration is applied to every child animation, so all of them run
                    // together over 500 ms.
                    set.setDuration(500);
                    set.start();
                } else {
                    // Expand: each collapse animation runs in reverse, from offsets 60, 40 and 20
                    // dp back to 0, avatar alpha from 0.8 to 1, and name alpha from 0 to 1.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(civAvatar4, "translationX",
                            SystemUtils.dip2px(getActivity(), 60), 0F);
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(civAvatar3, "translationX",
                            SystemUtils.dip2px(getActivity(), 40), 0F);
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(civAvatar2, "translationX",
                            SystemUtils.dip2px(getActivity(), 20), 0F);
                    // The button returns from (n-1)*20 dp to 0. With 3 relatives it travels from
                    // 40 dp.
                    ObjectAnimator animator4 = ObjectAnimator.ofFloat(ivOpen, "translationX",
                            SystemUtils.dip2px(getActivity(), (RelativeMemberManager.getInstance().getRelatives().size() - 1) * 20), 0F);
                    // Turns the button from 0 to 180 degrees, so it appears mirrored while the row
                    // is expanded.
                    ObjectAnimator animator8 = ObjectAnimator.ofFloat(ivOpen, "rotationY",
                            0F, 180F);
                    animator8.setDuration(100);
                    ObjectAnimator animator5 = ObjectAnimator.ofFloat(civAvatar4, "alpha",
                            0.8F, 1F);
                    ObjectAnimator animator6 = ObjectAnimator.ofFloat(civAvatar3, "alpha",
                            0.8F, 1F);
                    ObjectAnimator animator7 = ObjectAnimator.ofFloat(civAvatar2, "alpha",
                            0.8F, 1F);
                    ObjectAnimator animator9 = ObjectAnimator.ofFloat(civAvatar1, "alpha",
                            0.8F, 1F);

                    ObjectAnimator animator12 = ObjectAnimator.ofFloat(tvName4, "translationX",
                            SystemUtils.dip2px(getActivity(), 60), 0F);
                    ObjectAnimator animator13 = ObjectAnimator.ofFloat(tvName3, "translationX",
                            SystemUtils.dip2px(getActivity(), 40), 0F);
                    ObjectAnimator animator14 = ObjectAnimator.ofFloat(tvName2, "translationX",
                            SystemUtils.dip2px(getActivity(), 20), 0F);
                    ObjectAnimator animator15 = ObjectAnimator.ofFloat(tvName4, "alpha",
                            0F, 1F);
                    ObjectAnimator animator16 = ObjectAnimator.ofFloat(tvName3, "alpha",
                            0F, 1F);
                    ObjectAnimator animator17 = ObjectAnimator.ofFloat(tvName2, "alpha",
                            0F, 1F);
                    ObjectAnimator animator10 = ObjectAnimator.ofFloat(tvName1, "alpha",
                            0F, 1F);

                    AnimatorSet set = new AnimatorSet();

                    // On EMUI5 there is no rotation; the button shows ic_back_ro once the expand
                    // animation ends.
                    if (SystemUtils.isEMUI5()) {
                        set.play(animator1).with(animator2).with(animator3).with(animator4)
                                .with(animator5).with(animator6).with(animator7).with(animator9)
                                .with(animator12).with(animator13).with(animator14).with(animator15)
                                .with(animator16).with(animator17).with(animator10);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                                        .doOnCompleted(new Action0() {
                                            @Override
                                            public void call() {
                                                ivOpen.setImageResource(R.drawable.ic_back_ro);
                                            }
                                        }).subscribe();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    } else {
                        set.play(animator1).with(animator2).with(animator3).with(animator4)
                                .with(animator5).with(animator6).with(animator7).with(animator9)
                                .with(animator12).with(animator13).with(animator14).with(animator15)
                                .with(animator16).with(animator17).with(animator10).with(animator8);
                    }
                    set.setDuration(500);
                    set.start();
                }
                // The flag flips as soon as the animation starts, so avatar taps made during a
                // collapse are already ignored.
                isOpen = !isOpen;
            }
        });

        // Avatar taps act only while the row is expanded. Slot 4 maps to tempMembers index 3, and
        // slots hidden by resetRelatives cannot be tapped.
        civAvatar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    selectUser(3);
                }
            }
        });

        civAvatar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    selectUser(2);
                }
            }
        });

        civAvatar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    selectUser(1);
                }
            }
        });

        civAvatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    selectUser(0);
                }
            }
        });

        // The dialog is created last, and showWaiting and dismissWaiting use it.
        waitingDialog = new WaitingDialog(getActivity());
    }

    /**
     * Redraws the header for the manager's current member, then fetches that member's records
     * again. A sex of "1" picks the male default drawable and any other value picks the female
     * one. That drawable is shown while the image loads and stays if loading fails.
     */
    private void resetMainUI() {
        Picasso.with(getContext()).load(RelativeMemberManager.getInstance().getCurrentMember().getAvatar())
                .placeholder(RelativeMemberManager.getInstance().getCurrentMember().getSex()
                        .equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                .error(RelativeMemberManager.getInstance().getCurrentMember().getSex()
                        .equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                .into(civMainAvatar);
        tvMainName.setText(RelativeMemberManager.getInstance().getCurrentMember().getName());
        resetRecords();
    }

    /**
     * Opens the dialog, then starts both fetches for the current member. Each reply refreshes its
     * own page and calls dismissWaiting once, whether it is a successful body, a non-successful
     * response or an error. The second of the two replies closes the dialog.
     */
    private void resetRecords() {
        // 获取血压记录
        showWaiting();
        HeathMethods.getInstance().getBPRecords(new BaseSubscriber<Response<List<BloodPressureRecord>>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // BaseSubscriber's own error handling runs first. The blood-pressure page at index
                // 1 then gets an empty list, and the instanceof check guards the cast.
                if (fragmentList.get(1) instanceof BloodPressureFragment) {
                    ((BloodPressureFragment) fragmentList.get(1)).resetData(new ArrayList<BloodPressureRecord>());
                }
                dismissWaiting();
            }

            @Override
            public void onNext(Response<List<BloodPressureRecord>> listResponse) {
                // isSuccessful holds for 2xx status codes. Any other status gives the page an
                // empty list in place of the body.
                if (listResponse.isSuccessful()) {
                    if (fragmentList.get(1) instanceof BloodPressureFragment) {
                        ((BloodPressureFragment) fragmentList.get(1)).resetData(listResponse.body());
                    }
                } else {
                    if (fragmentList.get(1) instanceof BloodPressureFragment) {
                        ((BloodPressureFragment) fragmentList.get(1)).resetData(new ArrayList<BloodPressureRecord>());
                    }
                }
                dismissWaiting();
            }
        }, RelativeMemberManager.getInstance().getCurrentMemberId(), 1);
        //获取体脂记录
        HeathMethods.getInstance().getBodyFatRecords(new BaseSubscriber<Response<List<BodyFatRecord>>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Body-fat replies go to index 0 and follow the same rule: any error or non-2xx
                // response gives the page an empty list.
                if (fragmentList.get(0) instanceof BodyFatFragment) {
                    ((BodyFatFragment) fragmentList.get(0)).resetData(new ArrayList<BodyFatRecord>());
                }
                dismissWaiting();
            }

            @Override
            public void onNext(Response<List<BodyFatRecord>> listResponse) {
                // Even on a non-successful response, dismissWaiting below still counts this reply
                // toward closing the dialog.
                if (listResponse.isSuccessful()) {
                    if (fragmentList.get(0) instanceof BodyFatFragment) {
                        ((BodyFatFragment) fragmentList.get(0)).resetData(listResponse.body());
                    }
                } else {
                    if (fragmentList.get(0) instanceof BodyFatFragment) {
                        ((BodyFatFragment) fragmentList.get(0)).resetData(new ArrayList<BodyFatRecord>());
                    }
                }
                dismissWaiting();
            }
        }, RelativeMemberManager.getInstance().getCurrentMemberId(), 1, 20);
    }


    /**
     * Copies the relatives into tempMembers and makes every slot visible. It then hides slots by
     * count, fills the rest, puts the row in its collapsed state without animation, and redraws
     * the header and records.
     */
    private void resetRelatives() {
        tempMembers.clear();
        tempMembers.addAll(RelativeMemberManager.getInstance().getRelatives());
        // 首先全重置
        ivOpen.setVisibility(View.VISIBLE);
        civAvatar1.setVisibility(View.VISIBLE);
        civAvatar2.setVisibility(View.VISIBLE);
        civAvatar3.setVisibility(View.VISIBLE);
        civAvatar4.setVisibility(View.VISIBLE);
        tvName1.setVisibility(View.VISIBLE);
        tvName2.setVisibility(View.VISIBLE);
        tvName3.setVisibility(View.VISIBLE);
        tvName4.setVisibility(View.VISIBLE);

        // 设置显示
        int total = tempMembers.size();
        // Cases fall through on purpose. A total of 1 hides the button and all four avatars and
        // names. A total of 2 hides slots 3 and 4, and a total of 3 hides slot 4. Any other total
        // hides nothing.
        switch (total) {
            case 1:
                ivOpen.setVisibility(View.GONE);
                civAvatar1.setVisibility(View.GONE);
                civAvatar2.setVisibility(View.GONE);
                tvName1.setVisibility(View.GONE);
                tvName2.setVisibility(View.GONE);
            case 2:
                civAvatar3.setVisibility(View.GONE);
                tvName3.setVisibility(View.GONE);
            case 3:
                civAvatar4.setVisibility(View.GONE);
                tvName4.setVisibility(View.GONE);
            default:
                break;
        }
        // Cases also fall through here, filling from the highest slot down. A total of 3 fills
        // slots 3, 2 and 1 from indices 2, 1 and 0. Only totals from 1 to 4 match a case.
        switch (total) {
            case 4:
                Picasso.with(getContext()).load(tempMembers.get(3).getAvatar())
                        .placeholder(tempMembers.get(3).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .error(tempMembers.get(3).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .into(civAvatar4);
                tvName4.setText(tempMembers.get(3).getName());
            case 3:
                Picasso.with(getContext()).load(tempMembers.get(2).getAvatar())
                        .placeholder(tempMembers.get(2).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .error(tempMembers.get(2).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .into(civAvatar3);
                tvName3.setText(tempMembers.get(2).getName());
            case 2:
                Picasso.with(getContext()).load(tempMembers.get(1).getAvatar())
                        .placeholder(tempMembers.get(1).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .error(tempMembers.get(1).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .into(civAvatar2);
                tvName2.setText(tempMembers.get(1).getName());
            case 1:
                Picasso.with(getContext()).load(tempMembers.get(0).getAvatar())
                        .placeholder(tempMembers.get(0).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .error(tempMembers.get(0).getSex().equals("1") ? R.drawable.ic_def_man : R.drawable.ic_def_woman)
                        .into(civAvatar1);
                tvName1.setText(tempMembers.get(0).getName());
            default:
                break;
        }

        // 设置状态
        civAvatar4.setTranslationX(SystemUtils.dip2px(getActivity(), 60));
        civAvatar3.setTranslationX(SystemUtils.dip2px(getActivity(), 40));
        civAvatar2.setTranslationX(SystemUtils.dip2px(getActivity(), 20));
        civAvatar4.setAlpha(0.8F);
        civAvatar3.setAlpha(0.8F);
        civAvatar2.setAlpha(0.8F);
        civAvatar1.setAlpha(0.8F);

        tvName4.setTranslationX(SystemUtils.dip2px(getActivity(), 60));
        tvName3.setTranslationX(SystemUtils.dip2px(getActivity(), 40));
        tvName2.setTranslationX(SystemUtils.dip2px(getActivity(), 20));
        tvName4.setAlpha(0F);
        tvName3.setAlpha(0F);
        tvName2.setAlpha(0F);
        tvName1.setAlpha(0F);

        // 设置三角按钮
        ivOpen.setTranslationX(SystemUtils.dip2px(getActivity(), (total - 1) * 20));
        // The button is reset the same way the collapse animation leaves it: with the ic_back
        // drawable on EMUI5, or at 0 degrees rotationY elsewhere.
        if (SystemUtils.isEMUI5()) {
            ivOpen.setImageResource(R.drawable.ic_back);
        } else {
            ivOpen.setRotationY(0F);
        }

        // The row is now collapsed, so the next button tap takes the expand branch.
        isOpen = false;
        resetMainUI();
    }

    /**
     * The index refers to the last snapshot, not the manager's live list. The row stays expanded,
     * and only the header and records are refreshed.
     */
    private void selectUser(int index) {
        // 针对index设置currentMember 并设置主显示
        RelativeMemberManager.getInstance().setCurrentMemberId(tempMembers.get(index).getId());

        resetMainUI();
    }

    /**
     * Posted to the main thread. It opens the dialog and clears isReady, so dismissWaiting needs
     * two fresh calls before it closes the dialog.
     */
    private void showWaiting() {
        Observable.empty().observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
            @Override
            public void call() {
                waitingDialog.show();
                isReady = false;
            }
        }).subscribe();
    }

    /**
     * On the record-changed action it fetches the current member's records again, leaving the
     * avatar row and the header as they are.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zennotec.health.record_changed")) {
                resetRecords();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        initViews(view);
        return view;
    }

    /**
     * Unregisters the receiver, so changes made while the fragment is paused are not handled here.
     * onResume reloads everything anyway.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // resetRelatives already starts a fetch. The receiver is registered afterwards to catch
        // later changes.
        resetRelatives();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.zennotec.health.record_changed"));
        super.onResume();
    }

    /**
     * Serves the shared page list by position, so it has as many pages as fragmentList holds.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow fragmentList's order: body fat at 0 and blood pressure at 1. Any
            // other position has no title.
            switch (position) {
                case 0:
                    return getResources().getText(R.string.tab_body_fat);
                case 1:
                    return getResources().getText(R.string.tab_blood_pressure);
            }
            return null;
        }
    }
}
