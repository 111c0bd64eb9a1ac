/*
 * Binds chat-friend records to list rows showing the name, last message content, last message
 * time, a round avatar, a gender icon and an unread-count badge. The owner replaces the data with
 * upDate, which also triggers a rebind. Each avatar URL is built from the application-wide token,
 * with the current time appended.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.WishFriendBean;
import com.zaldeto.karst.util.ImageLoader;
import com.zaldeto.karst.widget.SelectableRoundedImageView;

import java.util.List;

public class WishFriendAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<WishFriendBean> list;
	private JCApplication jcApplication; 
	/**
	 * The context's application context must be a JCApplication, or the cast throws here. The
	 * token is read from it on each bind, not stored, so a changed token is used for later rows.
	 */
	public WishFriendAdapter(Context context,List<WishFriendBean> list){
		inflater = LayoutInflater.from(context);
		jcApplication = (JCApplication)context.getApplicationContext();
		imageLoader = new ImageLoader(context);
		this.list = list;
	}
	/**
	 * Swaps in the new list and calls notifyDataSetChanged, so the list view asks for its count
	 * and rows again.
	 */
	public void upDate(List<WishFriendBean> list) {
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
		// The id is just the position, so it identifies a slot in the list, not a friend.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // Inflation, view lookups and the round-image settings happen once per new row, because
        // they stay with the view when the row is recycled.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.fragment_wish_wall_friends_item, null);
            
            holder = new ViewHolder();
            holder.img_gender = (ImageView) convertView.findViewById(R.id.img_gender);
            holder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            holder.text_msg = (TextView) convertView.findViewById(R.id.text_msg);
            holder.text_data = (TextView) convertView.findViewById(R.id.text_data);

            holder.news_num_layout = (RelativeLayout) convertView.findViewById(R.id.news_num_layout);
            holder.msg_num = (TextView) convertView.findViewById(R.id.msg_num);
            
            holder.circleImage = (SelectableRoundedImageView) convertView.findViewById(R.id.Qr_code);
            holder.circleImage.setScaleType(ScaleType.CENTER_CROP);
            // setOval together with CENTER_CROP makes the avatar a circle cropped from the centre
            // of the image.
            holder.circleImage.setOval(true);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list.size() > 0) {
        	WishFriendBean bean = list.get(position);
        	if(bean != null){
        		// Each text field is dereferenced with toString, so the bean's name, content and
        		// last-message time must all be non-null.
        		holder.text_name.setText(bean.getFriendName().toString());
        		holder.text_msg.setText(bean.getContent().toString());
        		holder.text_data.setText(bean.getLastMsgAt().toString());
        		// The current time in milliseconds is added after the token, so the string passed
        		// to DisplayImage is different on every bind of the same friend.
        		String imgUrl = MyOnlineGridViewAdapter.withBearer(bean.getAvatar(), jcApplication.getToken()+ "&time=" +System.currentTimeMillis()); 
        		imageLoader.DisplayImage(imgUrl,holder.circleImage,R.drawable.person_head_man);
	            // Only the exact value "male" gets the man icon; any other gender value, including
	            // an empty one, gets the woman icon.
	            if(bean.getGender().toString().equals("male")){
	            	holder.img_gender.setImageResource(R.drawable.man);
	            }else{
	            	holder.img_gender.setImageResource(R.drawable.woman);
	            }
	            int number = bean.getNumber();
	            // Both branches set the visibility because a recycled row may still show the badge
	            // from its last friend. For example, 0 hides the badge, and 3 shows it with the
	            // text "3".
	            if(number == 0){
	            	holder.news_num_layout.setVisibility(View.GONE);
	            }else{
	            	holder.news_num_layout.setVisibility(View.VISIBLE);
	            	holder.msg_num.setText(number+"");
	            }
        	}
        	
        }
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView img_gender;
		private TextView text_name;
		private TextView text_msg;
		private TextView text_data;
		
		private RelativeLayout news_num_layout;
		private TextView msg_num;
		private SelectableRoundedImageView circleImage;
	}
}
