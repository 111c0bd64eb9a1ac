/*
 * Lets a list sit inside a ScrollView by measuring every row whenever scrollbars are turned off.
 */
package com.zaldeto.karst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放在 ScrollView 中的列表: 不要滚动条时按全部行的高度展开
 */
public class MyListView extends ListView {

	private boolean haveScrollbar = true;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// The largest size a spec's 30 size bits can hold; under AT_MOST, ListView sums all
			// rows up to it. The setter doesn't request layout, so changes apply at the next
			// measure.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
