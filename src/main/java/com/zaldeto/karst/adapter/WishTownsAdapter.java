/*
 * Binds nearby-user records to list rows and lets the user greet each one. It uses the same row
 * layout and the same status rules as the sky adapter. A status of "1" shows the greeted icon. A
 * click while the status is "0" posts a fixed greeting to the friends endpoint through
 * SayHelloAsncTask and marks the row and the record as greeted at once. The reply's msg is kept in
 * the shared message field, logged, and toasted on the UI thread.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.R;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.WishTownsBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.widget.SelectableRoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishTownsAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<WishTownsBean> list;
	private JCApplication jcApplication;
	private Context mContext;
        private String message;
	
	/**
	 * The cast requires the application context to be a JCApplication; the token is read from it
	 * for every avatar URL and every greeting request.
	 */
	public WishTownsAdapter(Context context,List<WishTownsBean> list){
		inflater = LayoutInflater.from(context);
		jcApplication = (JCApplication)context.getApplicationContext();
		imageLoader = new ImageLoader(context);
		this.list = list;
		mContext = context;
	}
	/**
	 * The list is replaced by reference and the view rebinds. Listeners already set read from the
	 * new list, because they look up by position at click time.
	 */
	public void upDate(List<WishTownsBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// The id is the position, so it changes when the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // New rows are inflated from the sky item layout and get their oval settings once;
        // recycled rows reuse the holder in their tag.
        if (convertView == null) {
        	
            convertView = inflater.inflate(R.layout.fragment_wish_wall_sky_item, null);
            
            holder = new ViewHolder();
            holder.say_hello = (ImageView) convertView.findViewById(R.id.say_hello);
            holder.text_name = (TextView) convertView.findViewById(R.id.sky_name);
            holder.text_msg = (TextView) convertView.findViewById(R.id.sky_msg);
            holder.img_gender = (ImageView) convertView.findViewById(R.id.sky_img_gender);
            
            holder.circleImage = (SelectableRoundedImageView) convertView.findViewById(R.id.Qr_code);
            holder.circleImage.setScaleType(ScaleType.CENTER_CROP);
            holder.circleImage.setOval(true);
            
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean and its gender, nickname, distance and status are dereferenced without a null
        // check, so none of them may be null.
        String gender = list.get(position).getGender().toString();
        holder.text_name.setText(list.get(position).getNickname().toString());
        holder.text_msg.setText(list.get(position).getDistance().toString()+"米以内");
        // The icon is set on every bind so a recycled row does not keep the state of the user it
        // showed before.
        if(list.get(position).getStatus().equals("1")){
        	holder.say_hello.setImageResource(R.drawable.has_say_hello);
        }else {
			holder.say_hello.setImageResource(R.drawable.say_hello);
		}
        
        // Only the exact value "male" selects the man icon and the male placeholder; any other
        // value selects the woman variants. The URL is the same in both branches.
        if(gender.equals("male")){
        	holder.img_gender.setImageResource(R.drawable.man);
        	// Adding the current time after the token makes the URL string differ on each bind.
        	String imgUrl = MyOnlineGridViewAdapter.withBearer(list.get(position).getAvatar(), jcApplication.getToken()+ "&time=" +System.currentTimeMillis()); 
        	imageLoader.DisplayImage(imgUrl,holder.circleImage,R.drawable.person_head_man);
        }else{
        	holder.img_gender.setImageResource(R.drawable.woman);
        	String imgUrl = MyOnlineGridViewAdapter.withBearer(list.get(position).getAvatar(), jcApplication.getToken()+ "&time=" +System.currentTimeMillis()); 
        	imageLoader.DisplayImage(imgUrl,holder.circleImage,R.drawable.person_head_woman);
        }
        
        // The holder is copied into a final local so the listener can change this row's button
        // after a click.
        final ViewHolder holder1 = holder;
        holder.say_hello.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A status of "0" sends the greeting. Any other value, including values other than
				// "1", only shows the already-greeted toast.
				if(list.get(position).getStatus().equals("0")){
					JSONObject params = new JSONObject();
					try {
						params.put("friendUserId", list.get(position).getUserId().toString());
						params.put("content", "你好,很高兴认识你!");
						// The button and the record are marked as greeted right after the request
						// starts, before any reply. A failed request still leaves the status at
						// "1".
						new SayHelloAsncTask().execute(params);
						holder1.say_hello.setImageResource(R.drawable.has_say_hello);
						list.get(position).setStatus("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Toast.makeText(mContext, "您已打过招呼了！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView say_hello;
		private TextView text_name;
		private TextView text_msg;
		private ImageView img_gender;
		
		private SelectableRoundedImageView circleImage;
	}
	
    /**
     * The request body is the JSON built in the click handler. doInBackground always returns
     * false, and the result is ignored; the toast in onPostExecute is the only feedback.
     */
    public class SayHelloAsncTask extends AsyncTask<JSONObject, Void, Boolean>{

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.postByHttpClient(mContext, "https://api.service.example/app/friends", params[0], jcApplication.getToken());
				Log.v("tag", "打招呼： " + result);
				// A null result skips parsing. message then keeps the value from an earlier
				// greeting, or null if there was none, and that value is toasted.
				if(result != null){
					try {
						JSONObject jsonObject = new JSONObject(result);
						 message = jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
