/*
 * Shows the user's prizes: an icon loaded through one ImageLoader, the prize name, and a validity
 * line whose text and colour depend on `isOverdue()`. The icon address is built by
 * MyOnlineGridViewAdapter.withBearer from the bean's icon and the token given at construction.
 * Rows are recycled, but their views are looked up again on every bind.
 */
package com.zaldeto.karst.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.util.ImageLoader;

import java.util.List;

/**
 * 我的奖品列表适配器
 */
public class PersonPriceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyPrizeBean> list;
	private String token;
	private ImageLoader imageLoader;

	public PersonPriceAdapter(Activity activity, List<MyPrizeBean> list, String token) {
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
		this.token = token;
		// A single loader is created per adapter and shared by all rows.
		this.imageLoader = new ImageLoader(activity);
	}

	/**
	 * Swaps the reference only; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<MyPrizeBean> list) {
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
			convertView = inflater.inflate(R.layout.person_price_item, parent, false);
		}
		MyPrizeBean bean = list.get(position);
		imageLoader.DisplayImage(MyOnlineGridViewAdapter.withBearer(bean.getIcon(), token),
				(ImageView) convertView.findViewById(R.id.person_price_icon), R.drawable.image_empty);
		((TextView) convertView.findViewById(R.id.person_price_name)).setText(bean.getName());
		TextView time = (TextView) convertView.findViewById(R.id.person_price_time);
		// An overdue prize reads "已过期" in opaque grey 0xFF9E9E9E. Otherwise it reads the validTo
		// date plus "前有效" in opaque orange 0xFFFF8F00, for example "2020-01-01前有效".
		time.setText(bean.isOverdue() ? "已过期" : bean.getValidTo() + "前有效");
		time.setTextColor(bean.isOverdue() ? 0xFF9E9E9E : 0xFFFF8F00);
		return convertView;
	}
}
