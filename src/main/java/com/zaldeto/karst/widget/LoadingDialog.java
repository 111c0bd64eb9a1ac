/*
 * Builds a spinner-plus-text dialog entirely in the constructor, the text beside the spinner
 * because the layout keeps LinearLayout's default horizontal orientation.
 */
package com.zaldeto.karst.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + 提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches don't dismiss it, but cancelability is left at the Dialog default, so
		// the back key still cancels.
		setCanceledOnTouchOutside(false);
		Context ctx = getContext();
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(ctx);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(ctx));
		TextView text = new TextView(ctx);
		text.setId(android.R.id.message);
		text.setText(message);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
