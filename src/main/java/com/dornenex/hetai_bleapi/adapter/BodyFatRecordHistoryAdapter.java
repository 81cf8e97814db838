/*
 * Binds body fat records into list rows showing date, time, BMI, weight and fat percentage, with a
 * year header on the first row and wherever the year differs from the row above. In edit mode each
 * row shows a check icon whose tap flips that record's delete flag and notifies the listener.
 * setEdit(false) clears every record's flag, and setEdit redraws all rows from the shared mData
 * list.
 */
package com.dornenex.hetai_bleapi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.adapter.abslistview.CommonAdapter;
import com.dornenex.hetai_bleapi.adapter.abslistview.ViewHolder;
import com.dornenex.hetai_bleapi.network.entity.BodyFatRecord;
import com.dornenex.hetai_bleapi.utils.SystemUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 体脂记录
 */
public class BodyFatRecordHistoryAdapter extends CommonAdapter<BodyFatRecord> {

	/**
	 * Read on every bind; setEdit is the only setter and redraws all rows so the check icons
	 * appear or hide together.
	 */
	private boolean isEdit = false;
	private OnItemDeleteChanged listener;

	public BodyFatRecordHistoryAdapter(Context context, List<BodyFatRecord> datas) {
		super(context, datas, R.layout.item_body_fat_record_history);
	}

	@Override
	public void convert(final ViewHolder holder, final BodyFatRecord item, int position) {
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.date_md));
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
		holder.setText(R.id.tv_date, sdf.format(item.getTimeDate()));
		holder.setText(R.id.tv_time, sdf2.format(item.getTimeDate()));
		holder.setText(R.id.tv_item_bmi, item.getBmi());
		// Rounds to one decimal place, e.g. a weight of 72.46 shows as "72.5kg" and a fat value of
		// 18.0 as "18.0%".
		DecimalFormat format = new DecimalFormat("0.0");
		holder.setText(R.id.tv_item_weight, format.format(item.getWeightFloat()) + "kg");
		holder.setText(R.id.tv_item_fat, format.format(item.getFatFloat()) + "%");
		if (isEdit) {
			holder.setVisibility(R.id.iv_check, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.iv_check, View.GONE);
		}
		// Reset on every bind because recycled row views would otherwise show another record's
		// check state.
		holder.setImage(R.id.iv_check, item.isNeedDelete() ? R.drawable.ic_check_on : R.drawable.ic_check_off);
		// Updates both the record's flag and the icon in place, then calls the listener so the
		// owning screen can react to the new selection.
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
		// Content width is the screen width minus 110dp in pixels.
		layoutParams.width = SystemUtils.getScreenWidth(mContext) - SystemUtils.dip2px(mContext, 110);
		ll_aa.setLayoutParams(layoutParams);

		if (position == 0) {
			holder.setVisibility(R.id.tv_year, View.VISIBLE);
			holder.setVisibility(R.id.iv_year, View.VISIBLE);
			holder.setText(R.id.tv_year, sdf3.format(item.getTimeDate()));
		} else {
			// Hides the header when this row's year text matches the previous record's; INVISIBLE
			// keeps its space so rows stay aligned.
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
		// Turning edit mode off clears all pending delete flags.
		if (!edit) {
			for (BodyFatRecord item : mData) {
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
