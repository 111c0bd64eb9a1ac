/*
 * Base for map panels: it holds the IMap handle for subclasses and gives them a removal helper to
 * call at the end of closeClean.
 */
package com.zaldeto.karst.fragment;

import android.app.Fragment;
import android.app.FragmentManager;

import com.zaldeto.karst.IMap;

/**
 * 地图上的面板：通过IMap操作地图，关闭时清除自己在地图上添加的内容
 */
public abstract class FragmentMapAbstract extends Fragment {

	protected IMap _iMap;

	public FragmentMapAbstract(IMap iMap) {
		_iMap = iMap;
	}

	/**
	 * 清除在地图上添加的内容，并移除自己
	 */
	public abstract void closeClean();

	/**
	 * 从Activity中移除自己
	 */
	protected void removeSelf() {
		FragmentManager fragmentManager = getFragmentManager();
		// getFragmentManager is null when the panel is not attached, which makes removal a no-op.
		// commitAllowingStateLoss lets removal run even after state is saved.
		if (fragmentManager != null) {
			fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
