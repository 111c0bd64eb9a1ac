/*
 * Shows wish-wall entries in a recycled list, filling each row with the author, text, time, praise
 * count, avatar and an optional picture, and sends a praise request when the praise area or its
 * icon is tapped. The tap handler stores the row position in a shared field, and a background task
 * copies that field when it is created, then posts to the praise URL with the token. On success
 * the task writes the returned count back into the bean, puts the bean back in the list and
 * invalidates the adapter so the rows are redrawn. The server's message, or the default text, is
 * toasted in either case.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.R;
import com.zaldeto.karst.application.UrlConfig;
import com.zaldeto.karst.bean.WishWallBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.util.ImageLoaderOriginal;
import com.zaldeto.karst.widget.SelectableRoundedImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 许愿墙adapter
 */
public class WishWriteAdapter extends BaseAdapter{

	private ImageLoader imageLoader;
	private ImageLoaderOriginal imageLoaderOriginal;
	private Context context;
	private List<WishWallBean> list;
	private LayoutInflater inflater;
	private String token;
	/**
	 * Default toast text, used only while no server reply has set a message. It is one
	 * adapter-wide field, so every praise task writes to it and the latest reply wins.
	 */
	private String errorMsg = "连接失败";
	/**
	 * Passes the tapped row index from the click handler to the task; it is read once, when the
	 * task is created.
	 */
	private int clickedPosition;
	public List<WishWallBean> getList() {
		return list;
	}
	public void setList(List<WishWallBean> list) {
		this.list = list;
	}
	/**
	 * list must not be null, since getCount calls size() on it. The same token is used for praise
	 * requests and for picture URLs on the API host.
	 */
	public WishWriteAdapter(Context context, List<WishWallBean> list,String token){
		 this.inflater = LayoutInflater.from(context);
		 this.context = context;
		 this.list = list;
		 this.token = token;
		 imageLoader = new ImageLoader(context);
		 imageLoaderOriginal = new ImageLoaderOriginal(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_wish_wall_write_item, null);
			holder.writer_name = (TextView)convertView.findViewById(R.id.writer_name);
			holder.write_msg = (TextView)convertView.findViewById(R.id.write_msg);
			holder.write_time =(TextView)convertView.findViewById(R.id.write_time) ;
			holder.praise_layout = (RelativeLayout)convertView.findViewById(R.id.praise_layout);
			holder.praise_img = (ImageView)convertView.findViewById(R.id.praise_img);
			holder.praise_size = (TextView)convertView.findViewById(R.id.praise_size);
			holder.person_head_icon = (SelectableRoundedImageView)convertView.findViewById(R.id.person_head_icon);
			holder.person_head_icon.setScaleType(ScaleType.CENTER_CROP);
			holder.person_head_icon.setOval(true);
			holder.picurl = (ImageView)convertView.findViewById(R.id.picurl);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if (list.size()>0) {
			final WishWallBean bean = list.get(position);
			if (bean!=null) {
				holder.writer_name.setText(bean.getUsername().toString());
				holder.write_msg.setText(bean.getContent().toString());
				holder.write_time.setText(bean.getCreatedAt().toString());
				int praisenum = bean.getPraiseNum();
				// A positive count gets the filled icon; zero or a negative count shows "0" and
				// the empty icon. For example, -1 displays as "0".
				if (praisenum > 0) {
					holder.praise_size.setText(bean.getPraiseNum()+"");
					holder.praise_img.setImageResource(R.drawable.dianzan);
				}else {
					holder.praise_size.setText("0");
					holder.praise_img.setImageResource(R.drawable.no_dianzan);
				}
				imageLoader.DisplayImage(bean.getAvter(), holder.person_head_icon,R.drawable.person_head_man);
				String picUrl = bean.getPicUrl();
				int width = bean.getWidth();
				int height = bean.getHeight();
				// 图片只在宽高都有效时显示
				if (width==0 || height==0) {
					holder.picurl.setVisibility(View.GONE);
				}else {
					// The picture is hidden in every case where it is not drawn, because a
					// recycled row would otherwise keep the previous entry's picture visible.
					if (picUrl!=null && !"".equals(picUrl)) {
						holder.picurl.setVisibility(View.VISIBLE);
						// The token is appended as a bearer query parameter only when the
						// picture's host matches the server host. A picture on any other host
						// loads from the URL unchanged.
						String imageUrl = isApiHost(picUrl) ? picUrl+"?bearer="+token : picUrl;
						imageLoaderOriginal.DisplayImage(imageUrl, holder.picurl, R.drawable.write_pic_default);
					}else {
						holder.picurl.setVisibility(View.GONE);
					}
				}
				
				
				
				holder.praise_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Must be set before the task is constructed, because the task copies
						// clickedPosition in its field initializer.
						clickedPosition = position;
						new WishWallListAsc().execute(bean);
					}
				});
				holder.praise_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickedPosition = position;
						new WishWallListAsc().execute(bean);
					}
				});
			}
		}
		return convertView;
	}
	
	/**
	 * Hosts are compared without regard to case. A URL with no host, such as a relative path,
	 * gives null and returns false.
	 */
	private static boolean isApiHost(String url) {
		String apiHost = Uri.parse(UrlConfig.path).getHost();
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(apiHost);
	}
	
	/**
	 * Holds the looked-up child views as the row's tag, so a recycled row skips findViewById.
	 */
	private class ViewHolder{
		private TextView writer_name;
		private TextView write_msg;
		private TextView write_time;
		private RelativeLayout praise_layout;
		private ImageView praise_img;
		private TextView praise_size;
		private SelectableRoundedImageView person_head_icon;
		private ImageView picurl;
	}
	
	/**
	 * Takes the tapped WishWallBean as params[0]. It resolves to true only when the server's
	 * status is 0.
	 */
	class WishWallListAsc extends AsyncTask<Object, Void, Boolean> {
		private WishWallBean wallBean;
		private int praiseNum;
		/**
		 * Runs when the task is constructed on the main thread, so a later tap on another row does
		 * not change which list slot this task updates.
		 */
		private int position = clickedPosition;
		

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				wallBean = (WishWallBean) params[0];
				String getURL = String.format(UrlConfig.praise, wallBean.get_id());
				System.out.println(getURL);
				// Sends a POST with no body. A null result skips parsing and returns false.
				String result = HttpUtils.postByHttpClient(context,getURL,null,token);
				System.out.println("result: " + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);

					int code = jsonObject.getInt("status");
					// The message is stored even when the status is nonzero, so failures toast the
					// server's reason. If the request or parse throws first, the earlier message
					// stays.
					errorMsg = jsonObject.getString("msg");
					if (code == 0) {
						praiseNum = jsonObject.getInt("praiseNum");
						return true;
					}
					
				}

			} catch (Exception e) {
				// Any network or JSON exception falls through to return false.
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				wallBean.setPraiseNum(praiseNum);
				// Replaces the entry at the position captured when the task was created, then
				// rebuilds the rows so the new count and icon appear.
				list.set(position, wallBean);
				notifyDataSetInvalidated();
			}
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
			super.onPostExecute(result);
		}
	}
}
