/*
 * Binds prize records to list rows showing name, cost, expiry and icon, and runs the exchange flow
 * for a row. Tapping a row's exchange image calls showWindow, which opens a full-screen popup over
 * the activity and dims the activity until the popup is dismissed. Confirming in the popup starts
 * TreasureAsyncTask with the prize id, which calls the exchange endpoint with the adapter's token.
 * The server's msg text goes into the shared message field and is toasted on the UI thread. Only a
 * status of 0 also sends empty message 1 to the handler supplied at construction, so the host can
 * react to a completed exchange.
 */
package com.zaldeto.karst.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeto.karst.R;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.https.HttpUtils;
import com.zaldeto.karst.util.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class PrizesAdapter extends BaseAdapter{
	private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private List<MyPrizeBean> list;
    private String token;
    private Context context;
    private Activity activity;
    private Handler handler;
    private String message;
    /**
     * The token is used both for building icon URLs and for the exchange request. The activity
     * supplies the popup, its size and the window being dimmed. The list is kept by reference, so
     * later changes to it show up in the next getCount and getView.
     */
    public  PrizesAdapter(Context context,List<MyPrizeBean> list,String token,Activity activity,Handler handler){
    	inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        imageLoader = new ImageLoader(context);
        this.token = token;
        this.activity = activity;
        this.handler = handler;
    }
	@Override
	public int getCount() {
		// The row count comes straight from the list, so a null list fails here; callers must
		// always pass a list, even an empty one.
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
        // Only a new row is inflated and has its child views looked up once; a recycled row gets
        // the same holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_exchange_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.exchange_item_icon);
            holder.name= (TextView) convertView.findViewById(R.id.exchange_item_name);
            holder.num = (TextView) convertView.findViewById(R.id.exchange_item_num);
            holder.time = (TextView) convertView.findViewById(R.id.exchange_item_time);
            holder.exchange = (ImageView)convertView.findViewById(R.id.exchange_item_ex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list.size() > 0) {
        	// The bean is final so the listener below can capture it. The listener is set again on
        	// every bind because a recycled row would otherwise still open the popup for the prize
        	// it showed before.
        	final MyPrizeBean bean = list.get(position);
        	if(bean != null){
	            holder.name.setText(bean.getName());
	            // The cost and the expiry value are each joined to fixed text around them. For
	            // example, a cost of 50 is placed between the prefix and the suffix of the cost
	            // text.
	            holder.num.setText("需要花费  "+bean.getExchangeCost()+"花瓣");
	            holder.time.setText(bean.getValidTo()+"前有效");
	            imageLoader.DisplayImage(MyOnlineGridViewAdapter.withBearer(bean.getIcon(), token),holder.icon,R.drawable.image_empty);
	            holder.exchange.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showWindow(v, bean);
					}
				});
        	}
        }
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView icon;
		private TextView name;
		private TextView num;
		private TextView time;
		private ImageView exchange;
	}

	public List<MyPrizeBean> getList() {
		return list;
	}

	public void setList(List<MyPrizeBean> list) {
		this.list = list;
	}
	/**
	 * The popup takes the default display's full width and height, so it covers the screen.
	 * Because outside touches are off, it closes only through the close and confirm views, and the
	 * dismiss listener then resets the alpha for either path.
	 */
	public void showWindow(View view,final MyPrizeBean bean){
		View windowview;
		windowview = inflater.inflate(R.layout.window_dialog_prizes, null);
		final PopupWindow window = new PopupWindow(activity);
		
		window.setWidth(activity.getWindowManager().getDefaultDisplay()
				.getWidth());
		window.setHeight(activity.getWindowManager().getDefaultDisplay()
				.getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.setContentView(windowview);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		// dim the activity while the popup is shown
		WindowManager.LayoutParams lp=activity.getWindow().getAttributes();        
		// An alpha of 0.7 stays on the activity window until onDismiss sets it back to 1.
		lp.alpha = 0.7f;  
		activity.getWindow().setAttributes(lp); 
		window.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp=activity.getWindow().getAttributes();        
				lp.alpha = 1f;  
				activity.getWindow().setAttributes(lp); 
			}
		});
		windowview.findViewById(R.id.window_clone).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});

		windowview.findViewById(R.id.window_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The request is started before the popup is dismissed and runs independently of
				// it, so its toast and handler message arrive after the window is gone.
				new TreasureAsyncTask().execute(bean.get_id());
				window.dismiss();
			}
		});
	}
	
	/**
	 * Runs the exchange off the UI thread. doInBackground writes the adapter's message field, and
	 * onPostExecute reads it on the UI thread once the background step has finished.
	 */
	class TreasureAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String result=HttpUtils.getByHttpClient(context, "https://api.service.example/app/treasure-game-prizes/"+params[0]+"/exchange", null, token);
				System.out.println("result: "+result);
				JSONObject jsonObject = new JSONObject(result);
				// A status of 0 is the only case that returns true. Any exception from the
				// request, from JSON parsing or from a missing status or msg key drops through to
				// return false.
				int status = jsonObject.getInt("status");
				message = jsonObject.getString("msg");
				if(status == 0){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The same toast appears on success and on failure. Joining with an empty string means
			// a message that was never set still reaches makeText as text.
			Toast.makeText(activity, message+"", Toast.LENGTH_LONG).show();
			if(result){
				// Only a successful exchange notifies the handler's owner; a failure produces
				// nothing beyond the toast.
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
		
		
	}
}
