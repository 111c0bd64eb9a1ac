// Stand-in for PullToRefresh's loading-label interface (see PullToRefreshBase.java).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);
}
