/*
 * Binds blood pressure records into list rows showing the date, time, systolic/diastolic pair, a
 * level label and pulse. A year header appears on the first row and wherever a row's year differs
 * from the row above, so a year that comes back after a different one gets its header again. Edit
 * mode shows a check icon on each row. Tapping it flips the record's delete flag and calls the
 * listener. setEdit(false) clears every flag and redraws all rows from the shared mData list.
 */
package com.dornenex.hetai_bleapi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.adapter.abslistview.CommonAdapter;
import com.dornenex.hetai_bleapi.adapter.abslistview.ViewHolder;
import com.dornenex.hetai_bleapi.network.entity.BloodPressureRecord;
import com.dornenex.hetai_bleapi.utils.BloodPressureUtils;
import com.dornenex.hetai_bleapi.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 血压记录
 */
public class BloodPressureRecordHistoryAdapter extends CommonAdapter<BloodPressureRecord> {

	/**
	 * Read on every bind, so changing it only takes effect through setEdit, which forces a full
	 * redraw.
	 */
	private boolean isEdit = false;
	private OnItemDeleteChanged listener;

	public BloodPressureRecordHistoryAdapter(Context context, List<BloodPressureRecord> datas) {
		super(context, datas, R.layout.item_blood_pressure_record_history);
	}

	@Override
	public void convert(final ViewHolder holder, final BloodPressureRecord item, int position) {
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.date_md));
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
		holder.setText(R.id.tv_date, sdf.format(item.getTimeDate()));
		holder.setText(R.id.tv_time, sdf2.format(item.getTimeDate()));
		holder.setText(R.id.tv_item_bp, item.getSystolic() + "/" + item.getDiastolic());
		// getLevel gives -1 for an unrecognized comment type, which falls back to the unknown
		// label; any other value indexes bp_level and must be within that array.
		int level = BloodPressureUtils.getLevel(item.getComment_type());
		holder.setText(R.id.tv_item_level, level != -1 ? mContext.getResources().getStringArray(R.array.bp_level)[level] : mContext.getResources().getString(R.string.lb_unknow));
		holder.setText(R.id.tv_item_hr, item.getPulse());
		if (isEdit) {
			holder.setVisibility(R.id.iv_check, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.iv_check, View.GONE);
		}
		// Set on every bind because row views are recycled; without it a reused row would keep the
		// previous record's check state.
		holder.setImage(R.id.iv_check, item.isNeedDelete() ? R.drawable.ic_check_on : R.drawable.ic_check_off);
		// The click handler changes the record's flag and the icon directly, so the row updates
		// without a full redraw, then tells the listener that the selection changed.
		holder.setOnClickListener(R.id.iv_check, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setNeedDelete(!item.isNeedDelete());
				if (item.isNeedDelete()) {
					holder.setImage(R.id.iv_check, R.drawable.ic_check_on);
				} else {
					holder.setImage(R.id.iv_check, R.drawable.ic_check_off);
				}
				if (listener != null) {
					listener.changed();
				}
			}
		});
		View ll_aa = holder.getView(R.id.ll_aa);
		ViewGroup.LayoutParams layoutParams = ll_aa.getLayoutParams();
		// Row content width is the screen width minus 110dp, converted to pixels for the device's
		// density.
		layoutParams.width = SystemUtils.getScreenWidth(mContext) - SystemUtils.dip2px(mContext, 110);
		ll_aa.setLayoutParams(layoutParams);

		if (position == 0) {
			holder.setVisibility(R.id.tv_year, View.VISIBLE);
			holder.setVisibility(R.id.iv_year, View.VISIBLE);
			holder.setText(R.id.tv_year, sdf3.format(item.getTimeDate()));
		} else {
			// Compares only the year text of this record and the previous one; INVISIBLE, unlike
			// GONE, keeps the header's space so rows stay aligned.
			if (sdf3.format(item.getTimeDate()).equals(sdf3.format(mData.get(position - 1).getTimeDate()))) {
				holder.setVisibility(R.id.tv_year, View.INVISIBLE);
				holder.setVisibility(R.id.iv_year, View.INVISIBLE);
			} else {
				holder.setVisibility(R.id.tv_year, View.VISIBLE);
				holder.setVisibility(R.id.iv_year, View.VISIBLE);
				holder.setText(R.id.tv_year, sdf3.format(item.getTimeDate()));
			}
		}


	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
		// Leaving edit mode drops every pending selection so none carries over into the next edit
		// session.
		if (!edit) {
			for (BloodPressureRecord item : mData) {
				item.setNeedDelete(false);
			}
		}
		notifyDataSetChanged();
	}

	public interface OnItemDeleteChanged {
		void changed();
	}

	public void setListener(OnItemDeleteChanged listener) {
		this.listener = listener;
	}
}
