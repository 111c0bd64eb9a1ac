/*
 * Grid adapter for the members of one group: each cell shows a nickname, a gender icon, an avatar
 * and, for everyone but the viewing user, a distance in metres. The viewer's id, the group
 * creator's id and the token are read from the "user" preferences on every getView call. When the
 * viewer is the creator, each cell shows a remove icon. A tap on it posts that member's id to the
 * group's delete endpoint with a Bearer header, keeps a loading dialog up until the request
 * finishes and toasts the server's message. Avatar urls go through
 * MyOnlineGridViewAdapter.withBearer, so the token is only added for the app's own server.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.BaseEntity;
import com.zaldeto.karst.bean.MessageObject;
import com.zaldeto.karst.util.Global;
import com.zaldeto.karst.widget.CircleImageView;
import com.zaldeto.karst.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 团组用户
 */
public class GroupUserGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<MessageObject> list = new ArrayList<MessageObject>();
	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDialog dialog;
	private AbImageLoader mAbImageLoader = null;
	private String groupId;

	public GroupUserGridViewAdapter(Context context, List<MessageObject> list,String groupId) {
		this.groupId = groupId;
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mAbHttpUtil = AbHttpUtil.getInstance(context);
		// Timeout in milliseconds, so 10000 gives each request ten seconds.
		mAbHttpUtil.setTimeout(10000);
		mAbImageLoader = AbImageLoader.newInstance(context);
		// The same default head image covers loading, failure and a missing url.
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
			convertView = inflater.inflate(R.layout.member_list_grid_item,null);
			holder = new ViewHolder();
			holder.handImg = (CircleImageView) convertView.findViewById(R.id.userImg);
			holder.user_title = (TextView) convertView.findViewById(R.id.user_title);
			holder.user_sex = (ImageView) convertView.findViewById(R.id.user_sex);
			holder.distancer_title = (TextView) convertView.findViewById(R.id.distancer_title);
			holder.editLine = (ImageView) convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageObject m = list.get(position);
		holder.user_title.setText(m.getNickname());
		// Any value other than exactly "male" gets the woman icon.
		if(m.getGender().equals("male")){
			holder.user_sex.setBackgroundResource(R.drawable.man);
		}else{
			holder.user_sex.setBackgroundResource(R.drawable.woman);
		}
		SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String senderId = settings.getString("userId", null);
		String createUserId = settings.getString("createUserId", null);
		String token = settings.getString("token", null);
		// Cleared first because a recycled cell may still hold another member's distance.
		holder.distancer_title.setText("");
		// The viewer's own cell keeps the blank text; for others a distance of 50 shows as
		// "50米以内".
		if(!senderId.equals(m.getUserId())){
		   holder.distancer_title.setText(m.getDistance()+"米以内");
		}
		// Depends only on the viewer, so a creator sees the remove icon on every cell, their own
		// included.
		if(senderId.equals(createUserId)){
			holder.editLine.setVisibility(View.VISIBLE);
		}else{
			holder.editLine.setVisibility(View.GONE);
		}
		mAbImageLoader.display(holder.handImg,MyOnlineGridViewAdapter.withBearer(m.getAvatar(), token));
        
		// A new listener is set on each bind and captures this position's member m, so a recycled
		// cell removes the member it currently shows.
		holder.editLine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbRequestParams params = new AbRequestParams();
				SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
				String token = settings.getString("token", null);
				AbRequestParams header = new AbRequestParams();
				header.put("Authorization", "Bearer " + token);
				// The id is sent wrapped in braces, e.g. id 42 becomes "{42}".
				params.put("touristIds", "{"+m.getUserId()+"}");
				mAbHttpUtil.post(Global.GROUP + "/"+groupId+"/delete", params,header,
						new AbStringHttpResponseListener() {
							@Override
							public void onStart() {
								// The dialog field is replaced on each start, and onFinish
								// dismisses whichever dialog was shown last.
								dialog = new LoadingDialog(context, "正在删除");
								dialog.show();
							}
							@Override
							public void onSuccess(int statusCode, String content) {
								Log.d("content", content);
								if (content != null && !content.equals("")) {
									BaseEntity be = new BaseEntity();
									be = new Gson().fromJson(content, BaseEntity.class);
									if (be.getStatus().equals("0")) {	
									}
									// The server's msg is shown whatever the status value is.
									AbToastUtil.showToast(context, be.getMsg());
								} else {	
									// An empty or null body is reported as a network problem.
									AbToastUtil.showToast(context, "网络不通,请检查网络");
								}
							}
							@Override
							public void onFailure(int statusCode, String content,Throwable error) {
							}
	
							@Override
							public void onFinish() {
								// Null until the first delete request has started.
								if(dialog != null){
									dialog.dismiss();
								}
							}
						});
				}
		});
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView handImg;// 头像大图标
		private TextView user_title;// 标题
		private ImageView user_sex;
		private TextView distancer_title;// 距离
		private ImageView editLine;
	}

}
