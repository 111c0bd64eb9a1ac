/*
 * Chat adapter that lays each message out on the left or right depending on who sent it. Messages
 * from others use the left layout with their nickname and avatar. The viewer's own messages use
 * the right layout with the head image saved in the "user" preferences. Both avatars load through
 * withBearer, which appends the saved token only for urls with the same scheme, host and port as
 * Global.GROUP. GroupUserGridViewAdapter uses the same helper.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.MessageObject;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息发送界面适配器
 */
public class MyOnlineGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<MessageObject> list = new ArrayList<MessageObject>();
	private AbImageLoader mAbImageLoader = null;

	public MyOnlineGridViewAdapter(Context context, List<MessageObject> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mAbImageLoader = AbImageLoader.newInstance(context);
		mAbImageLoader.setLoadingImage(R.drawable.default_head);
		mAbImageLoader.setErrorImage(R.drawable.default_head);
		mAbImageLoader.setEmptyImage(R.drawable.default_head);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.online_grid_item,null);
			holder = new ViewHolder();
			holder.rightLine = (RelativeLayout) convertView.findViewById(R.id.item_text_layout_right);
			holder.leftLine = (RelativeLayout) convertView.findViewById(R.id.item_text_layout_left);
			holder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
			holder.sub_title1 = (TextView) convertView.findViewById(R.id.sub_title1);
			holder.user_title = (TextView) convertView.findViewById(R.id.user_title);
			holder.date_title = (TextView) convertView.findViewById(R.id.date_title);
			holder.userImg_text = (CircleImageView) convertView.findViewById(R.id.userImg);
			holder.kefImg_text = (CircleImageView) convertView.findViewById(R.id.kefImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageObject m = list.get(position);
		if (m != null) {
			holder.date_title.setText(m.getCreatedAt());
			SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
			String headImg = settings.getString("headImg", null);
			String senderId = settings.getString("userId", null);
			String token = settings.getString("token", null);
			// Compares with the viewer's saved userId; a sender that differs, including when no id
			// is saved, is drawn as the other party.
			if (!m.getSenderId().equals(senderId)) {
				// Both layouts get an explicit visibility because cells are recycled between the
				// two kinds of message.
				holder.leftLine.setVisibility(View.VISIBLE);
				holder.rightLine.setVisibility(View.GONE);
				holder.sub_title.setText(m.getContent());
				holder.user_title.setText(m.getNickname());
				mAbImageLoader.display(holder.kefImg_text,withBearer(m.getAvatar(), token));
			} else {
				holder.leftLine.setVisibility(View.GONE);
				holder.rightLine.setVisibility(View.VISIBLE);
				holder.sub_title1.setText(m.getContent());
				mAbImageLoader.display(holder.userImg_text,withBearer(headImg, token));
			}
		}
		return convertView;
	}

	/** The url with the token as its "bearer" parameter when it is on the app's own server; any other url as it is. */
	public static String withBearer(String url, String token) {
		if (url != null) {
			Uri target = Uri.parse(url);
			// The api base url supplies the scheme, host and port that a url must match to get the
			// token.
			Uri api = Uri.parse(Global.GROUP);
			// All three must match, so an https url on the same host but another port is returned
			// unchanged. getPort gives -1 when no port is written, so a url with an explicit
			// default port does not match a base without one.
			if (target.getHost() != null && target.getHost().equalsIgnoreCase(api.getHost())
					&& target.getScheme() != null && target.getScheme().equalsIgnoreCase(api.getScheme())
					&& target.getPort() == api.getPort()) {
				// The token is appended as a query string, e.g. a url ending in a.png becomes
				// a.png?bearer= followed by the token.
				return url + "?bearer=" + token;
			}
		}
		// Null urls and urls on any other origin come back exactly as given.
		return url;
	}

	private class ViewHolder {
		private RelativeLayout leftLine, rightLine;
		private TextView sub_title, sub_title1;
		private TextView user_title;
		private TextView date_title;
		private CircleImageView kefImg_text, userImg_text;
	}

}
