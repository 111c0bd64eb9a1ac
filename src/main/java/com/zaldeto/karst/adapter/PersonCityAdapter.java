/*
 * Lists provinces, putting each WholeCityEntity's `getState()` text into a platform
 * simple_list_item_1 row. That layout's root is itself a TextView, hence the direct cast; a
 * recycled row is reused as is.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldeto.karst.bean.WholeCityEntity;

import java.util.List;

/**
 * 省份列表适配器
 */
public class PersonCityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WholeCityEntity> list;

	public PersonCityAdapter(Context context, List<WholeCityEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			// Passing the parent with false gives the row its layout params without attaching it;
			// the ListView adds it itself.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getState());
		return convertView;
	}
}
