/*
 * Shows body-composition history as eight charts: weight, water, fat, bone, BMI, visceral fat, BMR
 * and muscle. resetData copies the records into tempData, pads it to at least ten dated points and
 * reverses it. For each metric it then builds index-keyed maps of bar heights, scaled against that
 * metric's maximum, and of text labels. Each chart gets its own maps together with the shared x
 * labels and y ticks. onCreateView calls resetData with an empty list, so the charts start with
 * ten blank days ending today.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.record.BodyFatHistoryActivity;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.wigdet.ChartView;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyFatFragment extends Fragment {

	// 体重
	private ChartView chartView1;
	//水分
	private ChartView chartView2;
	//脂肪
	private ChartView chartView3;
	//骨骼
	private ChartView chartView4;
	//BMI
	private ChartView chartView5;
	//内脏
	private ChartView chartView6;
	//基础
	private ChartView chartView7;
	//肌肉
	private ChartView chartView8;

	private Button mBtnRecordList;



	/**
	 * Horizontal spacing per chart point, set in initViews to screen width / 9.6; a 1080 px wide
	 * display gives 112.
	 */
	int perWidth;
	/**
	 * Point indices as strings "0", "1", ...; the same strings key every value and label map
	 * below.
	 */
	List<String> xValue = new ArrayList<>();
	/**
	 * One date label per point, in tempData order.
	 */
	List<String> xString = new ArrayList<>();
	/**
	 * Y-axis ticks 0, 20, ..., 180, rebuilt on each resetData.
	 */
	List<Integer> yValue = new ArrayList<>();

	/**
	 * Each metric has a map of bar heights (0 to 100, as a percentage of that metric's maximum)
	 * and a map of display strings, both keyed by point index.
	 */
	Map<String, Integer> valueWeight = new HashMap<>();//体重的值
	Map<String, String> yWeightString = new HashMap<>();
	Map<String, Integer> valueWater = new HashMap<>();//水分的值
	Map<String, String> yWaterString = new HashMap<>();
	Map<String, Integer> valueFat = new HashMap<>();//脂肪的值
	Map<String, String> yFatString = new HashMap<>();
	Map<String, Integer> valueBone = new HashMap<>();
	Map<String, String> yBoneString = new HashMap<>();
	Map<String, Integer> valueBmi = new HashMap<>();
	Map<String, String> yBmiString = new HashMap<>();
	Map<String, Integer> valueVfat = new HashMap<>();
	Map<String, String> yVfatString = new HashMap<>();
	Map<String, Integer> valueBmr = new HashMap<>();
	Map<String, String> yBmrString = new HashMap<>();
	Map<String, Integer> valueMuscle = new HashMap<>();
	Map<String, String> yMuscleString = new HashMap<>();
    WindowManager wm;
	// 传入的记录加上补齐用的空记录
	List<BodyFatRecord> tempData = new ArrayList<>();
	/**
	 * Count of real records from the last resetData; tempData can't serve here because padding
	 * always gives it at least ten entries.
	 */
	int realDataSize = 0;
	
	/**
	 * Must run before resetData, which uses the chart fields and perWidth set here.
	 */
	private void initViews(View view) {
		chartView1 = (ChartView) view.findViewById(R.id.chartview1);
		chartView2= (ChartView)view.findViewById(R.id.chartview2);
		chartView3= (ChartView)view.findViewById(R.id.chartview3);
		chartView4= (ChartView)view.findViewById(R.id.chartview4);
		chartView5= (ChartView)view.findViewById(R.id.chartview5);
		chartView6= (ChartView)view.findViewById(R.id.chartview6);
		chartView7= (ChartView)view.findViewById(R.id.chartview7);
		chartView8= (ChartView)view .findViewById(R.id.chartview8);

		mBtnRecordList = (Button) view.findViewById(R.id.btn_record_list);
		//处理chartView 与父布局的滑动冲突
		chartView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each of the eight listeners clears the disallow-intercept flag on chartView1's
				// parent and returns false, so the chart's own touch handling still runs.
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView6.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		chartView8.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				chartView1.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		mBtnRecordList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// realDataSize decides rather than tempData, which is never empty after resetData.
				if (realDataSize != 0) {
					Intent intent = new Intent(getActivity(), BodyFatHistoryActivity.class);
					startActivity(intent);
				} else {
					AppToast.showToast(R.string.msg_no_record);
				}
			}
		});

         // getDefaultDisplay().getWidth() is in pixels; dividing by 9.6 fits about 9.6 point
         // intervals across the screen width.
         wm=(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		perWidth=(int)(wm.getDefaultDisplay().getWidth()/9.6);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_body_fat, container, false);
		initViews(view);
		// An empty list makes resetData build ten padding points ending today, so the charts have
		// axes before any data arrives.
		ArrayList<BodyFatRecord> records = new ArrayList<BodyFatRecord>();
		resetData(records);
		return view;
	}

	/**
	 * Rebuilds every shared list and map and reconfigures all eight charts from them.
	 */
	public void resetData(List<BodyFatRecord> records) {
		// Taken before padding, so it counts only the caller's records.
		realDataSize = records.size();
		tempData.clear();
		tempData.addAll(records);
		// 不足10条时用按天往前推的空记录补齐
		int surplus = records.size() > 20 ? 20 : records.size();

		// These collections are fields reused across calls, so they are cleared first; without
		// this the x lists and ticks would keep growing with each call.
		yValue.clear();  //y轴刻度的值
		xString.clear();
		xValue.clear();
		valueWeight.clear();
		yWeightString.clear();
		valueWater.clear();
		yWaterString.clear();
		valueFat.clear();
		yFatString.clear();
		valueBone.clear();
		yBoneString.clear();
		valueBmi.clear();
		yBmiString.clear();
		valueVfat.clear();
		yVfatString.clear();
		valueBmr.clear();
		yBmrString.clear();
		valueMuscle.clear();
		yMuscleString.clear();

		// Ten ticks, 20 apart.
		for (int i = 0; i < 10; i++) {
			yValue.add(i * 20);
		}

		// Adds 10 - surplus padding records when fewer than ten came in and none otherwise; 3
		// records give 7 pads dated 1 to 7 days before the last record. With no records, the ten
		// pads run from today back 9 days.
		for (int i = 0; i + surplus < 10; i++) {
			if (records.size() > 0) {
				BodyFatRecord record = new BodyFatRecord();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(records.get(records.size() - 1).getTimeDate());
				calendar.add(Calendar.DAY_OF_MONTH, (i + 1) * -1);
				// The date is stored in seconds (milliseconds / 1000).
				record.setUpdated_at(calendar.getTimeInMillis() / 1000);
				tempData.add(record);
			} else {
				BodyFatRecord record = new BodyFatRecord();
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, i * -1);
				record.setUpdated_at(calendar.getTimeInMillis() / 1000);
				tempData.add(record);
			}

		}
		// Puts the padding first: for 3 records tempData goes from [r0, r1, r2, p1..p7] to
		// [p7..p1, r2, r1, r0], so the pads come before r2 in date order and r0 is the last point.
		Collections.reverse(tempData);

		// Maxima start at 0, so a metric whose values are all 0 or below keeps a maximum of 0,
		// which the divide-by-1 guard below handles.
		float maxValueWeight = 0;
		float maxValueWater = 0;
		float maxValueFat = 0;
		float maxValueBone = 0;
		float maxValueBmi = 0;
		float maxValueVfat = 0;
		float maxValueBmr = 0;
		float maxValueMuscle = 0;
		for (int i = 0; i < tempData.size(); i++) {

			// !(max > v) takes v whenever v >= max.
			if (!(maxValueWeight > tempData.get(i).getWeightFloat())) {
				maxValueWeight = tempData.get(i).getWeightFloat();
			}
			if (!(maxValueWater > tempData.get(i).getWater_contentFloat())) {
				maxValueWater = tempData.get(i).getWater_contentFloat();
			}
			if (!(maxValueFat > tempData.get(i).getFatFloat())) {
				maxValueFat = tempData.get(i).getFatFloat();
			}
			if (!(maxValueBone > tempData.get(i).getBone_massFloat())) {
				maxValueBone = tempData.get(i).getBone_massFloat();
			}
			if (!(maxValueBmi > tempData.get(i).getBmiFloat())) {
				maxValueBmi = tempData.get(i).getBmiFloat();
			}
			if (!(maxValueVfat > tempData.get(i).getVisceral_fatFloat())) {
				maxValueVfat = tempData.get(i).getVisceral_fatFloat();
			}
			if (!(maxValueBmr > tempData.get(i).getBmrFloat())) {
				maxValueBmr = tempData.get(i).getBmrFloat();
			}
			if (!(maxValueMuscle > tempData.get(i).getMuscleFloat())) {
				maxValueMuscle = tempData.get(i).getMuscleFloat();
			}

			// DateUtils.isToday compares against the device's current date; other days are
			// labelled MM/dd.
			if (DateUtils.isToday(tempData.get(i).getTimeDate().getTime())) {
				xString.add("今天");
			} else {
				xString.add(new SimpleDateFormat("MM/dd").format(tempData.get(i).getTimeDate()));
			}
			xValue.add("" + i);
		}

		// Heights are value * 100 / max, truncated to int; weights 50 and 62.5 with a maximum of
		// 62.5 give 80 and 100.
		for (int i = 0; i < tempData.size(); i++) {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			yWeightString.put(i+"", decimalFormat.format(tempData.get(i).getWeightFloat()));
			valueWeight.put("" + i, (int) ((tempData.get(i).getWeightFloat() * 100) / (maxValueWeight == 0 ? 1 : maxValueWeight)));
			yWaterString.put(i+"", decimalFormat.format(tempData.get(i).getWater_contentFloat()));
			valueWater.put("" + i, (int) ((tempData.get(i).getWater_contentFloat() * 100) / (maxValueWater == 0 ? 1 : maxValueWater)));
			yFatString.put(i + "", decimalFormat.format(tempData.get(i).getFatFloat()));
			valueFat.put("" + i, (int) ((tempData.get(i).getFatFloat() * 100) / (maxValueFat == 0 ? 1 : maxValueFat)));
			yBoneString.put(i + "", decimalFormat.format(tempData.get(i).getBone_massFloat()));
			valueBone.put("" + i, (int) ((tempData.get(i).getBone_massFloat() * 100) / (maxValueBone == 0 ? 1 : maxValueBone)));
			yBmiString.put(i + "", decimalFormat.format(tempData.get(i).getBmiFloat()));
			valueBmi.put("" + i, (int) ((tempData.get(i).getBmiFloat() * 100) / (maxValueBmi == 0 ? 1 : maxValueBmi)));
			// Visceral fat and BMR labels use the record's own strings instead of the one-decimal
			// format.
			yVfatString.put(i + "", tempData.get(i).getVisceral_fat());
			valueVfat.put("" + i, (int) ((tempData.get(i).getVisceral_fatFloat() * 100) / (maxValueVfat == 0 ? 1 : maxValueVfat)));
			yBmrString.put(i + "", tempData.get(i).getBmr());
			valueBmr.put("" + i, (int) ((tempData.get(i).getBmrFloat() * 100) / (maxValueBmr == 0 ? 1 : maxValueBmr)));
			yMuscleString.put(i + "", decimalFormat.format(tempData.get(i).getMuscleFloat()));
			valueMuscle.put("" + i, (int) ((tempData.get(i).getMuscleFloat() * 100) / (maxValueMuscle == 0 ? 1 : maxValueMuscle)));
		}

		// Each chart shares xValue, yValue and xString but gets its own maps; all eight run
		// setValue, setInterval, initLayout and setCurrentPosition in the same order.
		chartView1.setValue(valueWeight, xValue, yValue, xString, yWeightString);
		chartView1.setInterval(perWidth);
		chartView1.initLayout();
		// tempData always has at least ten entries, so this start index is never negative; with 25
		// records it is 15.
		chartView1.setCurrentPosition(tempData.size() - 10);//默认显示最后10个

		chartView2.setValue(valueWater, xValue, yValue, xString, yWaterString);
		chartView2.setInterval(perWidth);
		chartView2.initLayout();
		chartView2.setCurrentPosition(tempData.size() - 10);

		chartView3.setValue(valueFat,xValue,yValue,xString,yFatString);
		chartView3.setInterval(perWidth);
		chartView3.initLayout();
		chartView3.setCurrentPosition(tempData.size() - 10);


		chartView4.setValue(valueBone,xValue,yValue,xString,yBoneString);
		chartView4.setInterval(perWidth);
		chartView4.initLayout();
		chartView4.setCurrentPosition(tempData.size() - 10);

		chartView5.setValue(valueBmi,xValue,yValue,xString,yBmiString);
		chartView5.setInterval(perWidth);
		chartView5.initLayout();
		chartView5.setCurrentPosition(tempData.size() - 10);

		chartView6.setValue(valueVfat,xValue,yValue,xString,yVfatString);
		chartView6.setInterval(perWidth);
		chartView6.initLayout();
		chartView6.setCurrentPosition(tempData.size() - 10);

		chartView7.setValue(valueBmr,xValue,yValue,xString,yBmrString);
		chartView7.setInterval(perWidth);
		chartView7.initLayout();
		chartView7.setCurrentPosition(tempData.size() - 10);

		chartView8.setValue(valueMuscle,xValue,yValue,xString,yMuscleString);
		chartView8.setInterval(perWidth);
		chartView8.initLayout();
		chartView8.setCurrentPosition(tempData.size() - 10);

	}

}
