/*
 * Shows one fragment at a time in a container, driven by a RadioGroup. The constructor adds every
 * fragment, gives each BaseFragment a reference to this manager, and shows the first fragment. It
 * starts listening for checks only after that, so the initial display fires no onTabChanged. A
 * check maps the checked button's child index in the group to the same index in the fragment list,
 * so buttons and fragments must be in the same order. Each add, hide and show is its own
 * transaction, executed at once.
 */
package com.branoro.ac.meisdk.common;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * 通过RadioGroup切换的Fragment管理
 */
public class FragmentTabManager implements RadioGroup.OnCheckedChangeListener {

	public interface OnTabChangedListener {
		void onTabChanged(RadioGroup parent, int checkedId, int currentIndex);
	}

	private OnTabChangedListener onTabChangedListener;
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private int currentIndex;

	public FragmentTabManager(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		addAllFragments();
		setManagerForFragments();
		showTab(0);
		rgs.setOnCheckedChangeListener(this);
	}

	/**
	 * 添加所有的fragment
	 * */
	private void addAllFragments() {
		if (fragments != null && fragments.size() != 0) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = obtainFragmentTransaction();
				ft.add(fragmentContentId, fragment);
				ft.commit();
				// Executing at once makes isAdded true before showTab(0) runs in the constructor;
				// otherwise that fragment would be skipped and nothing shown.
				fragmentActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}
	}

	/**
	 * 为fragment设置FragmentTabManager
	 * */
	public void setManagerForFragments() {
		if (fragments != null && fragments.size() != 0) {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).setManager(this);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches to the fragment at the checked button's index, then notifies the listener.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			// Index i counts every child of the group, so any non-button child shifts the mapping
			// to fragments.
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onTabChangedListener != null) {
					onTabChangedListener.onTabChanged(group, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 根据position显示相应的Fragment
	 * 
	 * @param position
	 */
	private void showTab(int position) {
		hideAllTab();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			// If position is outside the list, nothing is shown, yet currentTab is still set to
			// that position below.
			if (fragment.isAdded() && position == i) {
				FragmentTransaction ft = obtainFragmentTransaction();
				ft.show(fragment);
				ft.commit();
				fragmentActivity.getSupportFragmentManager().executePendingTransactions();
				break;
			}
		}
		currentTab = position;
	}

	/**
	 * 隐藏所有fragment
	 */
	private void hideAllTab() {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = (Fragment) fragments.get(i);
			if (fragment.isAdded()) {
				FragmentTransaction ft = obtainFragmentTransaction();
				ft.hide(fragment);
				ft.commit();
				fragmentActivity.getSupportFragmentManager().executePendingTransactions();
			}
		}
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		return ft;
	}

	private FragmentTransaction obtainFragmentTransaction() {
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		return ft;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Uses currentTab, the last position passed to showTab.
	 */
	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public OnTabChangedListener getOnTabChangedListener() {
		return onTabChangedListener;
	}

	public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
		this.onTabChangedListener = onTabChangedListener;
	}
}
