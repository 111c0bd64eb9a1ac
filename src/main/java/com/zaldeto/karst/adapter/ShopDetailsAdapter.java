/*
 * Shows shop comments, filling each row with the commenter's nickname, a RatingBar set from the
 * score, the comment text and its time. Recycled rows are reused, but the four views are looked up
 * again on each bind.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.ShopCommentBean;

import java.util.List;

/**
 * 店铺评论列表适配器
 */
public class ShopDetailsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ShopCommentBean> list;

	public ShopDetailsAdapter(Context context, List<ShopCommentBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * The new list is shown only after notifyDataSetChanged.
	 */
	public void setList(List<ShopCommentBean> list) {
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
			// Inflated against the parent without attaching, so the row keeps its layout params.
			convertView = inflater.inflate(R.layout.item_shop_comment, parent, false);
		}
		ShopCommentBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.shop_comment_item_name)).setText(bean.getNickname());
		((RatingBar) convertView.findViewById(R.id.shop_comment_item_star)).setRating(bean.getScore());
		((TextView) convertView.findViewById(R.id.shop_comment_item_content)).setText(bean.getContent());
		((TextView) convertView.findViewById(R.id.shop_comment_item_time)).setText(bean.getCreatedAt());
		return convertView;
	}
}
