/*
 * List adapter for mailbox messages in which at most one row is expanded and an edit mode shows
 * selection icons. isOpen holds the expanded position, or -1 for none. The expanded row shows its
 * content and time with an up arrow, and the other rows hide them and show a down arrow. In edit
 * mode each row's image reflects the message's own selected flag. The setters only change state,
 * so the caller must notify the adapter to redraw.
 */
package com.zaldeto.karst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.MessageEntity;

import java.util.List;

/**
 * 邮箱适配器
 */
public class MailboxAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageEntity> list;
	/**
	 * Position of the single expanded row; -1 means every row is collapsed.
	 */
	private int isOpen = -1;
	private boolean isEditer= false;

	public MailboxAdapter(Context context, List<MessageEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_mailbox_item, null);

			holder.img = (ImageView) convertView.findViewById(R.id.mailbox_item_img);
			holder.subject = (TextView) convertView.findViewById(R.id.mailbox_item_subject);
			holder.content = (TextView) convertView.findViewById(R.id.mailbox_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.mailbox_item_time);
			holder.status = (ImageView) convertView.findViewById(R.id.mailbox_item_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageEntity messageEntity = list.get(position);
		// A null entry keeps the recycled view's old text and icon, though the open and edit
		// states below are still applied to it.
		if (messageEntity != null) {
			holder.subject.setText(messageEntity.getSubject());
			holder.content.setText(messageEntity.getContent());
			holder.time.setText(messageEntity.getCreatedAt());
			if (messageEntity.isSelected()) {
				holder.img.setBackgroundResource(R.drawable.mailbox_item_select);
			} else {
				holder.img.setBackgroundResource(R.drawable.mailbox_item_noselect);
			}
		}
		// Set on every bind so a recycled view never keeps another row's expansion or arrow.
		if (position == isOpen) {
			holder.content.setVisibility(View.VISIBLE);
			holder.time.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.pull_up);
		}else{
			holder.content.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.status.setImageResource(R.drawable.pull_down);
		}
		if(isEditer){
			holder.img.setVisibility(View.VISIBLE);
		}else{
			holder.img.setVisibility(View.GONE);
		}
		return convertView;
	}

	

	private class ViewHolder {
		private ImageView img;
		private TextView subject;
		private TextView content;
		private TextView time;
		private ImageView status;
	}

	public List<MessageEntity> getList() {
		return list;
	}

	public void setList(List<MessageEntity> list) {
		this.list = list;
	}

	public int getPositions() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		// Toggles: passing the open position collapses it to -1, and any other position opens that
		// row instead, e.g. 3 then 3 gives -1, while 3 then 5 gives 5.
		this.isOpen = isOpen == this.isOpen ? -1 : isOpen;
	}

	public boolean isEditer() {
		return isEditer;
	}

	public void setIsEditer(boolean isEditer) {
		this.isEditer = isEditer;
	}

}
