/*
 * Binds each HistoricEntity.DataEntity to a row showing its name, creation time and description. A
 * ViewHolder kept in the row's tag holds the three TextViews, so a recycled row skips the lookups.
 * `setList` only swaps the reference; the list redraws after the caller calls
 * notifyDataSetChanged.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.HistoricEntity;

import java.util.List;

/**
 * 历史寻宝活动适配器
 */
public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HistoricEntity.DataEntity> list;

	public HistoryAdapter(Context context, List<HistoricEntity.DataEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; every count, item and bind reads it directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; a recycled view already
		// carries its holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_treasure_history_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.history_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.history_item_time);
			holder.description = (TextView) convertView.findViewById(R.id.history_item_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoricEntity.DataEntity entity = list.get(position);
		holder.name.setText(entity.getName());
		holder.time.setText(entity.getCreatedAt());
		holder.description.setText(entity.getDescription());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView description;
	}

	/**
	 * Does not notify the view.
	 */
	public void setList(List<HistoricEntity.DataEntity> list) {
		this.list = list;
	}
}
