// Stand-in for the PullToRefresh library's base view: holds a refreshable view and, above and below
// its content, a label shown while a refresh pulled from that end runs. A drag past the top or the
// bottom of the content (or pull(boolean)) starts a refresh; onRefreshComplete hides the label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far (dp) a drag must go to count as a pull. */
	private static final int PULL_DP = 60;

	protected final TextView mHeaderLabel;
	protected final TextView mFooterLabel;
	private final T mRefreshableView;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mDownY;
	private boolean mReadyForStart;
	private boolean mReadyForEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderLabel = newLabel(context);
		mFooterLabel = newLabel(context);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private static TextView newLabel(Context context) {
		TextView label = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		label.setPadding(pad, pad, pad, pad);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	/** Makes the content view and places mHeaderLabel and mFooterLabel at its two ends. */
	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLabel.setText(label);
				mFooterLabel.setText(label);
			}
		};
	}

	/** True while a refresh pulled from the header (the top) runs. */
	public boolean isHeaderShown() {
		return mHeaderLabel.getVisibility() == VISIBLE;
	}

	public void onRefreshComplete() {
		mHeaderLabel.setVisibility(GONE);
		mFooterLabel.setVisibility(GONE);
	}

	/** Starts a refresh as a pull from the header (true) or the footer (false) does. */
	public void pull(boolean fromHeader) {
		mHeaderLabel.setVisibility(fromHeader ? VISIBLE : GONE);
		mFooterLabel.setVisibility(fromHeader ? GONE : VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/**
	 * Both ends always pull here; the library pulls only from the start unless its mode is set.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mReadyForStart = isReadyForPullStart();
			mReadyForEnd = isReadyForPullEnd();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - mDownY;
			float min = PULL_DP * getResources().getDisplayMetrics().density;
			if (dy > min && mReadyForStart) {
				pull(true);
			} else if (dy < -min && mReadyForEnd) {
				pull(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
