/*
 * Assembles a message dialog in code rather than from a layout resource: Builder keeps a title, a
 * message and up to two labelled buttons with listeners, and create() stacks title, message and a
 * button row in a padded vertical layout. The views get the platform ids title, message, button1
 * and button2 so callers can look them up.
 */
package com.zaldeto.karst.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容，左边确定(positive)按钮，右边取消(negative)按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Each create() builds a new dialog from the values set so far, so one builder can make
	 * several dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// Has to precede setContentView, as the platform requires for window features.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Context ctx = dialog.getContext();
			// 16dp in whole pixels: density 1.5 gives 24, density 2.75 gives 44.
			int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad);
			TextView titleView = new TextView(ctx);
			titleView.setId(android.R.id.title);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			layout.addView(titleView);
			TextView messageView = new TextView(ctx);
			messageView.setId(android.R.id.message);
			messageView.setText(message);
			messageView.setPadding(0, pad, 0, pad);
			layout.addView(messageView);
			LinearLayout buttons = new LinearLayout(ctx);
			// Positive is added first so it sits on the left; if only one label is set, that
			// button alone fills the row.
			addButton(dialog, buttons, android.R.id.button1, positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, android.R.id.button2, negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout parent, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A label that was never set leaves the button out entirely.
			if (text == null) {
				return;
			}
			Button button = new Button(dialog.getContext());
			button.setId(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a listener the dialog stays open unless the listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Zero width with weight 1 shares the row equally among however many buttons were
			// added.
			parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
