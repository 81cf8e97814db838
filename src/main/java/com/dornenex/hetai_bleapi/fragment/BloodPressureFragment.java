/*
 * Shows blood pressure and pulse readings. resetData fills two curve charts from up to seven
 * records, shows record 0 as the latest reading, and keeps the full list in tempRecords. The
 * detail and history buttons and a click on the pressure chart read that list to open detail,
 * history and trend screens. onCreateView calls resetData with an empty list, so the fragment
 * starts with placeholder text and the detail button and charts disabled until a caller passes
 * records.
 */
package com.dornenex.hetai_bleapi.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureDetailActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureHistoryActivity;
import com.dornenex.hetai_bleapi.activity.record.BloodPressureTrendActivity;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.wigdet.CurveChartView;
import com.zennotec.usercenter.sdk.tools.AppToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureFragment extends Fragment {
	
	
	private CurveChartView mCcvBloodPressure;
	private CurveChartView mCcvBloodPulse;
	private TextView mTvLastTime;
	private TextView mTvPressureValue;
	private TextView mTvPulseValue;
	private Button mBtnDetail;
	private Button mBtnRecords;



	// 最近一次 resetData 传入的记录
	private ArrayList<BloodPressureRecord> tempRecords = new ArrayList<BloodPressureRecord>();



	
	/**
	 * Binds views by id and wires three click handlers that read tempRecords at click time, so
	 * they act on whatever the latest resetData stored.
	 */
	private void initView(View view) {
		mCcvBloodPressure = (CurveChartView) view.findViewById(R.id.ccv_blood_pressure);
		mCcvBloodPulse = (CurveChartView) view.findViewById(R.id.ccv_blood_pulse);
		mTvLastTime = (TextView) view.findViewById(R.id.tv_last_time);
		mTvPressureValue = (TextView) view.findViewById(R.id.tv_pressure_value);
		mTvPulseValue = (TextView) view.findViewById(R.id.tv_pulse_value);
		mBtnDetail = (Button) view.findViewById(R.id.btn_detail);
		mBtnRecords = (Button) view.findViewById(R.id.btn_record_list);
		
		mBtnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detail receives record 0 only; an empty list shows a toast instead of opening
				// the screen.
				if (tempRecords.size() != 0) {
					Intent intent = new Intent(getActivity(), BloodPressureDetailActivity.class);
					intent.putExtra("record", tempRecords.get(0));
					startActivity(intent);
				} else {
					AppToast.showToast(R.string.msg_no_record);
				}
			}
		});
		mBtnRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history screen gets no extras. resetData never disables this button, so this
				// check is its only guard against an empty list.
				if (tempRecords.size() != 0) {
					Intent intent = new Intent(getActivity(), BloodPressureHistoryActivity.class);
					startActivity(intent);
				} else {
					AppToast.showToast(R.string.msg_no_record);
				}
			}
		});
		// Passes the whole held list, not just the seven charted points. resetData disables this
		// chart when the list is empty, and a disabled view does not deliver clicks.
		mCcvBloodPressure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BloodPressureTrendActivity.class);
				intent.putParcelableArrayListExtra("records", tempRecords);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_blood_pressure, container, false);

		initView(view);
		
		// Starting from an empty list puts the text views in their "--" state and disables the
		// detail button and both charts.
		ArrayList<BloodPressureRecord> records = new ArrayList<BloodPressureRecord>();
		resetData(records);
		return view;
	}

	/**
	 * Must run after initView: only the chart calls are null-checked, while the text views and
	 * buttons are used directly.
	 */
	public void resetData(List<BloodPressureRecord> records) {
		//数据图形中最多显示7条记录
		int recordNumToShow = records.size() > 7 ? 7 : records.size();
		
		String[] labels = new String[recordNumToShow];
		int[] highValue = new int[recordNumToShow];
		int[] mediumValue = new int[recordNumToShow];
		int[] lowValue = new int[recordNumToShow];

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
		// Charts take the first recordNumToShow records in reverse; with 10 records
		// recordNumToShow is 7, index 0 reads record 6 and index 6 reads record 0, so record 0
		// ends up as the last point.
		for (int i = 0; i < recordNumToShow; i++) {
			labels[i] = sdf.format(records.get(recordNumToShow - 1 - i).getTimeDate());
			highValue[i] = records.get(recordNumToShow - 1 - i).getSystolicInt();
			mediumValue[i] = records.get(recordNumToShow - 1 - i).getDiastolicInt();
			lowValue[i] = records.get(recordNumToShow - 1 - i).getPulseInt();
		}

		// The pressure chart gets two series in order, systolic then diastolic; the pulse chart
		// gets one series, and both are given the same colour list.
		List<int[]> bloodPressureValue = new ArrayList<int[]>();
		List<int[]> bloodPulseValue = new ArrayList<int[]>();
		List<Integer> colours = new ArrayList<Integer>();
		colours.add(Color.parseColor("#8A459C"));
		colours.add(Color.parseColor("#EB2E9E"));
		bloodPressureValue.add(highValue);
		bloodPressureValue.add(mediumValue);
		bloodPulseValue.add(lowValue);

		if (mCcvBloodPressure != null) {
			mCcvBloodPressure.setValue(labels, 200, 5, bloodPressureValue, colours);
		}
		if (mCcvBloodPulse != null) {
			mCcvBloodPulse.setValue(labels, 160, 5, bloodPulseValue, colours);
		}
		
		// tempRecords is replaced by the full list, so it can hold more records than the seven
		// charted.
		tempRecords.clear();
		if (records.size() >= 1) {
			// Record 0 supplies the shown date and values; its date is formatted as year, month,
			// day and time and appended to the label text.
			mTvLastTime.setVisibility(View.VISIBLE);
			mTvLastTime.setText(getResources().getText(R.string.lb_last_time) + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(records.get(0).getTimeDate()));
			mTvPressureValue.setText(records.get(0).getSystolic() + "/" + records.get(0).getDiastolic());
			mTvPulseValue.setText(records.get(0).getPulse());
			tempRecords.addAll(records);
			mBtnDetail.setEnabled(true);
			mCcvBloodPressure.setEnabled(true);
			mCcvBloodPulse.setEnabled(true);
		} else {
			// INVISIBLE hides the label but keeps its space in the layout.
			mTvLastTime.setVisibility(View.INVISIBLE);
			mTvPressureValue.setText("--/--");
			mTvPulseValue.setText("--");
			mBtnDetail.setEnabled(false);
			mCcvBloodPressure.setEnabled(false);
			mCcvBloodPulse.setEnabled(false);
		}
		
	};
}
