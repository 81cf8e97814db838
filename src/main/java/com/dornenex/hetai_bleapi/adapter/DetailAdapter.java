/*
 * Fills a fixed list of seven body-measurement rows (water, fat, bone, BMI, visceral fat, BMR,
 * muscle), where list position i always shows fileTypeList.get(i). getView inflates or recycles a
 * row, and the matching setItem method fills in the row's tag, value text, state label, seek-bar
 * progress and threshold labels. StateMatrixUtils supplies the state text, colours, progress and
 * thresholds from the stored sex, age, height and weight. The isShow flags decide whether a row's
 * detail section is expanded; setIsShow, setData and setWeight only change stored state, so the
 * change appears the next time getView rebinds the rows.
 */
package com.dornenex.hetai_bleapi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.utils.StateMatrixUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Measured values, read by fixed index: setItemN reads index N-1, so the list needs at least
	 * seven entries for every row to bind.
	 */
	private List<Float> fileTypeList;
	/**
	 * Per-row expanded flags, indexed like fileTypeList; getView reads isShow.get(position), so
	 * this list must be at least as long as fileTypeList.
	 */
	private List<Boolean> isShow;
	private int mHeight;
	private int mSex;
	private int mAge;
	/**
	 * Weight used for the bone and BMR thresholds; it stays 1 until setWeight is called.
	 */
	private float mWeight = 1;
	/**
	 * One decimal place, so 23.456f is shown as "23.5".
	 */
	private DecimalFormat mDf = new DecimalFormat("0.0");
	/**
	 * Caches every widget of one inflated item_detail view, so a recycled view is rebound without
	 * new findViewById lookups.
	 */
	class ViewHolder {
		public RelativeLayout rl_item_sum;
		public ImageView iv_item_tag;
		public TextView tv_item_tag;
		public TextView tv_item_num;
		public TextView tv_item_state;

		public LinearLayout ll_item_num;
		public TextView ll_item_num_fst;
		public TextView ll_item_num_sec;
		public TextView ll_item_num_trd;

		public RelativeLayout rl_item_img;
		public LinearLayout ll_item_img;
		public ImageView iv_item_fst;
		public ImageView iv_item_sec;
		public ImageView iv_item_trd;
		public ImageView iv_item_four;
		public SeekBar sb;

		public LinearLayout ll_item_txt;
		public TextView tv_item_fst;
		public TextView tv_item_sec;
		public TextView tv_item_trd;
		public TextView tv_item_four;

		public ImageView iv_this_detail;

	}

	public DetailAdapter(Activity context, List<Float> fileTypeList,
						 List<Boolean> isShow, int height, int sex, int age) {
		this.context = context;
		this.fileTypeList = fileTypeList;
		this.isShow = isShow;
		inflater = LayoutInflater.from(this.context);
		mHeight = height;
		mSex = sex;
		mAge = age;
		// The pixel sizes are computed from the screen width less 76dp, with a 2dp gap, and passed
		// to StateMatrixUtils.init before any row is bound.
		int width = SystemUtils.getScreenWidth(context) - SystemUtils.dip2px(context, 76);
		int spaceWidth = SystemUtils.dip2px(context, 2);
		StateMatrixUtils.init(width, spaceWidth);
	}

	@Override
	public int getCount() {
		return fileTypeList.size();
	}

	@Override
	public Object getItem(int i) {
		return fileTypeList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_detail, parent, false);
			holder = new ViewHolder();
			initItem(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Shifts the zero-based position to the one-based setItem numbering; a position above 6
		// matches no case and leaves the row's content unchanged.
		switch (position + 1) {
			case 1:
				setItem1(holder);
				break;
			case 2:
				setItem2(holder);
				break;
			case 3:
				setItem3(holder);
				break;
			case 4:
				setItem4(holder);
				break;
			case 5:
				setItem5(holder);
				break;
			case 6:
				setItem6(holder);
				break;
			case 7:
				setItem7(holder);
				break;
		}
		// The expanded or collapsed state is applied after the content, on every bind, because the
		// recycled view may come from a row in the other state.
		if (isShow.get(position)) {
			show(holder);
		} else {
			hide(holder);
		}
		return view;
	}
	/**
	 * Collapses the row by hiding the threshold numbers, level images and level labels, and sets
	 * the arrow to the down image.
	 */
	public void hide(ViewHolder holder) {
		holder.ll_item_num.setVisibility(View.GONE);
		holder.rl_item_img.setVisibility(View.GONE);
		holder.ll_item_txt.setVisibility(View.GONE);
		holder.iv_this_detail.setImageResource(R.drawable.ic_detail_down);
	}

	public void initItem(ViewHolder holder, View view) {
		holder.rl_item_sum = (RelativeLayout) view
				.findViewById(R.id.rl_item_sum);
		holder.iv_item_tag = (ImageView) view.findViewById(R.id.iv_item_tag);
		holder.tv_item_tag = (TextView) view.findViewById(R.id.tv_item_tag);
		holder.tv_item_num = (TextView) view.findViewById(R.id.tv_item_num);
		holder.tv_item_state = (TextView) view.findViewById(R.id.tv_item_state);

		holder.ll_item_num = (LinearLayout) view.findViewById(R.id.ll_item_num);
		holder.ll_item_num_fst = (TextView) view.findViewById(R.id.ll_item_num_fst);
		holder.ll_item_num_sec = (TextView) view.findViewById(R.id.ll_item_num_sec);
		holder.ll_item_num_trd = (TextView) view.findViewById(R.id.ll_item_num_trd);

		holder.rl_item_img = (RelativeLayout) view
				.findViewById(R.id.rl_item_img);
		holder.ll_item_img = (LinearLayout) view.findViewById(R.id.ll_item_img);
		holder.iv_item_fst = (ImageView) view.findViewById(R.id.iv_item_fst);
		holder.iv_item_sec = (ImageView) view.findViewById(R.id.iv_item_sec);
		holder.iv_item_trd = (ImageView) view.findViewById(R.id.iv_item_trd);
		holder.iv_item_four = (ImageView) view.findViewById(R.id.iv_item_four);
		holder.sb = (SeekBar) view.findViewById(R.id.sb);

		holder.ll_item_txt = (LinearLayout) view.findViewById(R.id.ll_item_txt);
		holder.tv_item_fst = (TextView) view.findViewById(R.id.tv_item_fst);
		holder.tv_item_sec = (TextView) view.findViewById(R.id.tv_item_sec);
		holder.tv_item_trd = (TextView) view.findViewById(R.id.tv_item_trd);
		holder.tv_item_four = (TextView) view.findViewById(R.id.tv_item_four);
		holder.iv_this_detail = (ImageView) view.findViewById(R.id.iv_this_detail);

		// Returning true consumes every touch, so the user cannot drag the bar and its progress
		// only changes through setProgress in the setItem methods.
		holder.sb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Replaces the profile used for the thresholds; rows already on screen keep their old text
	 * until getView runs again.
	 */
	public void setData(int height, int sex, int age) {
		mHeight = height;
		mSex = sex;
		mAge = age;
	}

	/**
	 * Flips the flag for one row, so a collapsed row becomes expanded and an expanded one
	 * collapses; the views update only when the row is rebound.
	 */
	public void setIsShow(int position) {
		isShow.set(position, !(isShow.get(position)));
	}

	/**
	 * Water row: a three-band scale with two threshold labels that depend only on sex; the level
	 * images run in the opposite order to the four-band rows.
	 */
	public void setItem1(ViewHolder holder) {
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_moisture);
		holder.tv_item_tag.setText("水分");
		// Shown as a percentage, for example 55.04f becomes "55.0%".
		holder.tv_item_num.setText(mDf.format(fileTypeList.get(0)) + "%");
		holder.tv_item_state.setText(StateMatrixUtils.bodyWaterStateMatrix(
				fileTypeList.get(0), mSex));
		holder.tv_item_state
				.setBackgroundResource(StateMatrixUtils.bodyWaterStateBackGround(
						fileTypeList.get(0), mSex));
		holder.sb.setProgress(StateMatrixUtils.bodyWaterProcessMatrix(
				fileTypeList.get(0), mSex));

		holder.ll_item_num_fst.setText(StateMatrixUtils.GetItem2NumFst(mSex));
		holder.ll_item_num_sec.setText(StateMatrixUtils.GetItem2NumSec(mSex));
		// A three-band scale needs two threshold numbers, so the third number, fourth image and
		// fourth label are hidden in case this view last showed a four-band row.
		holder.ll_item_num_trd.setVisibility(View.GONE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_four.setVisibility(View.GONE);

		holder.tv_item_fst.setText("不足");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("优");
		holder.tv_item_four.setVisibility(View.GONE);
	}

	/**
	 * Fat row: the thresholds depend on sex and age, and StateMatrixUtils returns them as display
	 * strings and as numbers; the state, colour and progress are computed against the numbers.
	 */
	public void setItem2(ViewHolder holder) {
		ArrayList<String> list = StateMatrixUtils.GetItem3GatesStr(mSex, mAge);
		ArrayList<Double> numList = StateMatrixUtils.GetItem3GatesNum(mSex,
				mAge);
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_fat);
		holder.tv_item_tag.setText("脂肪");
		holder.tv_item_num.setText(mDf.format(fileTypeList.get(1)) + "%");
		holder.tv_item_state.setText(StateMatrixUtils.bodyFatStateMatrix(
				fileTypeList.get(1), numList));
		holder.tv_item_state
				.setBackgroundResource(StateMatrixUtils.bodyFatStateBackGround(
						fileTypeList.get(1), numList));
		holder.sb.setProgress(StateMatrixUtils.bodyFatProcessMatrix(
				fileTypeList.get(1), numList));

		// Three labels are read here, so the returned string list must hold at least three
		// entries.
		holder.ll_item_num_fst.setText(list.get(0));
		holder.ll_item_num_sec.setText(list.get(1));
		holder.ll_item_num_trd.setText(list.get(2));
		// Made visible again explicitly, because a recycled view from a three-band row has this
		// label set to GONE.
		holder.ll_item_num_trd.setVisibility(View.VISIBLE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_four
				.setImageResource(R.drawable.detail_item_level_four);
		holder.iv_item_four.setVisibility(View.VISIBLE);

		holder.tv_item_fst.setText("偏瘦");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("微胖");
		holder.tv_item_four.setText("肥胖");
		holder.tv_item_four.setVisibility(View.VISIBLE);
	}

	/**
	 * Bone row: the thresholds depend on sex and the weight stored by setWeight, not on the
	 * measured value; the value is shown in kg.
	 */
	public void setItem3(ViewHolder holder) {
		ArrayList<String> list = StateMatrixUtils.GetItem4GatesStr(mSex,
				mWeight);
		ArrayList<Double> numList = StateMatrixUtils.GetItem4GatesNum(mSex,
				mWeight);
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_combined);
		holder.tv_item_tag.setText("骨骼");
		holder.tv_item_num.setText(mDf.format(fileTypeList.get(2)) + "kg");
		holder.tv_item_state.setText(StateMatrixUtils.boneStateMatrix(
				fileTypeList.get(2), numList));
		holder.tv_item_state.setBackgroundResource(StateMatrixUtils
				.boneStateBackGround(fileTypeList.get(2), numList));
		holder.sb.setProgress(StateMatrixUtils.boneProcessMatrix(
				fileTypeList.get(2), numList));

		holder.ll_item_num_fst.setText(list.get(0));
		holder.ll_item_num_sec.setText(list.get(1));
		holder.ll_item_num_trd.setVisibility(View.GONE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_four.setVisibility(View.GONE);

		holder.tv_item_fst.setText("不足");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("优");
		holder.tv_item_four.setVisibility(View.GONE);
	}

	/**
	 * BMI row: the value is formatted to one decimal without a unit, and its state, colour and
	 * progress depend only on the value itself.
	 */
	public void setItem4(ViewHolder holder) {
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_bmi);
		holder.tv_item_tag.setText("BMI");
		holder.tv_item_num.setText(""
				+ mDf.format(fileTypeList.get(3)));
		holder.tv_item_state.setText(StateMatrixUtils
				.bmiStateMatrix(fileTypeList.get(3)));
		holder.tv_item_state
				.setBackgroundResource(StateMatrixUtils.bmiStateBackGround(fileTypeList.get(3)));
		holder.sb.setProgress(StateMatrixUtils.bmiProcessMatrix(fileTypeList.get(3)));

		// These fixed labels divide the four bands and do not change with the stored profile.
		holder.ll_item_num_fst.setText("18.5");
		holder.ll_item_num_sec.setText("24.0");
		holder.ll_item_num_trd.setText("28.0");
		holder.ll_item_num_trd.setVisibility(View.VISIBLE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_four
				.setImageResource(R.drawable.detail_item_level_four);
		holder.iv_item_four.setVisibility(View.VISIBLE);

		holder.tv_item_fst.setText("偏瘦");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("微胖");
		holder.tv_item_four.setText("肥胖");
		holder.tv_item_four.setVisibility(View.VISIBLE);
	}

	/**
	 * Visceral-fat row: the value is rounded to a whole number, so 7.5f is shown as "8" and 7.4f
	 * as "7"; the thresholds 6, 10 and 14 are fixed.
	 */
	public void setItem5(ViewHolder holder) {
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_rvisceralfat);
		holder.tv_item_tag.setText("内脏脂肪");
		holder.tv_item_num.setText(""
				+ String.valueOf( Math.round(fileTypeList.get(4))));
		holder.tv_item_state.setText(StateMatrixUtils
				.rvisceralfatStateMatrix(fileTypeList.get(4)));
		holder.tv_item_state
				.setBackgroundResource(StateMatrixUtils.rvisceralfatStateBackGround(fileTypeList.get(4)));
		holder.sb.setProgress(StateMatrixUtils.rvisceralfatProcessMatrix(fileTypeList.get(4)));

		holder.ll_item_num_fst.setText("6");
		holder.ll_item_num_sec.setText("10");
		holder.ll_item_num_trd.setText("14");
		holder.ll_item_num_trd.setVisibility(View.VISIBLE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_four
				.setImageResource(R.drawable.detail_item_level_four);
		holder.iv_item_four.setVisibility(View.VISIBLE);

		holder.tv_item_fst.setText("偏瘦");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("微胖");
		holder.tv_item_four.setText("肥胖");
		holder.tv_item_four.setVisibility(View.VISIBLE);
	}

	/**
	 * BMR thresholds depend on sex, age and stored weight; the value is rounded and suffixed, so
	 * 1432.6f is shown as "1433Kcal".
	 */
	public void setItem6(ViewHolder holder) {// BMR
		ArrayList<String> list = StateMatrixUtils.GetItem7GatesStr(mSex, mAge,
				mWeight);
		ArrayList<Double> numList = StateMatrixUtils.GetItem7GatesNum(mSex,
				mAge, mWeight);
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_bmr);
		holder.tv_item_tag.setText("BMR");
		holder.tv_item_num.setText(String.valueOf(Math.round(fileTypeList
				.get(5))) + "Kcal");
		holder.tv_item_state.setText(StateMatrixUtils.bmrStateMatrix(
				fileTypeList.get(5), numList));
		holder.tv_item_state.setBackgroundResource(StateMatrixUtils
				.bmrStateBackGround(fileTypeList.get(5), numList));
		holder.sb.setProgress(StateMatrixUtils.bmrProcessMatrix(
				fileTypeList.get(5), numList));

		holder.ll_item_num_fst.setText(list.get(0));
		holder.ll_item_num_sec.setText(list.get(1));
		holder.ll_item_num_trd.setVisibility(View.GONE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_four.setVisibility(View.GONE);

		holder.tv_item_fst.setText("不足");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("优");
		holder.tv_item_four.setVisibility(View.GONE);
	}

	/**
	 * Muscle thresholds depend on sex and stored height; unlike the other rows, the progress call
	 * also receives the sex.
	 */
	public void setItem7(ViewHolder holder) {// MUSCLE
		ArrayList<String> list = StateMatrixUtils.GetItem8GatesStr(mSex,
				mHeight);
		ArrayList<Double> numList = StateMatrixUtils.GetItem8GatesNum(mSex,
				mHeight);
		holder.iv_item_tag.setImageResource(R.drawable.ic_body_fat_muscle);
		holder.tv_item_tag.setText("肌肉");
		holder.tv_item_num.setText(mDf.format(fileTypeList.get(6)) + "kg");
		holder.tv_item_state.setText(StateMatrixUtils.muscleStateMatrix(
				fileTypeList.get(6), numList));
		holder.tv_item_state.setBackgroundResource(StateMatrixUtils
				.muscleStateBackGround(fileTypeList.get(6), numList));
		holder.sb.setProgress(StateMatrixUtils.muscleProcessMatrix(
				fileTypeList.get(6), numList, mSex));

		holder.ll_item_num_fst.setText(list.get(0));
		holder.ll_item_num_sec.setText(list.get(1));
		holder.ll_item_num_trd.setVisibility(View.GONE);

		holder.iv_item_fst.setImageResource(R.drawable.detail_item_level_t);
		holder.iv_item_sec.setImageResource(R.drawable.detail_item_level_s);
		holder.iv_item_trd.setImageResource(R.drawable.detail_item_level_f);
		holder.iv_item_four.setVisibility(View.GONE);

		holder.tv_item_fst.setText("不足");
		holder.tv_item_sec.setText("标准");
		holder.tv_item_trd.setText("优");
		holder.tv_item_four.setVisibility(View.GONE);
	}

	/**
	 * Stores the weight for later bone and BMR threshold lookups without rebinding any row.
	 */
	public void setWeight(float mWeight) {
		this.mWeight = mWeight;
	}

	/**
	 * Expands the row by showing all three detail sections, and sets the arrow to the up image.
	 */
	public void show(ViewHolder holder) {
		holder.ll_item_num.setVisibility(View.VISIBLE);
		holder.rl_item_img.setVisibility(View.VISIBLE);
		holder.ll_item_txt.setVisibility(View.VISIBLE);
		holder.iv_this_detail.setImageResource(R.drawable.ic_detail_up);
	}
}
