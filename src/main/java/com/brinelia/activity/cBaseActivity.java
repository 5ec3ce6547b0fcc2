package com.brinelia.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.brinelia.fragment.BaseFragment;
import com.brinelia.utils.ActivityUtils;

import java.util.Stack;

/**
 * Base screen. Subclasses supply the layout, view lookup and widget setup, and every instance is
 * registered with ActivityUtils while alive.
 */
public abstract class cBaseActivity extends Activity {

	public FragmentManager mFragmentManager;
	private Stack<BaseFragment> mStack = new Stack<BaseFragment>();
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mFragmentManager = getFragmentManager();
		// The order matters: views can only be found once the layout is set, and widgets need
		// those views.
		setContentLayout();
		findViewById();
		initWidgets();
		ActivityUtils.getInstance().Add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityUtils.getInstance().Remove(this);
	}

	/**
	 * set contentView to activity
	 */
	public abstract void setContentLayout();

	/**
	 * all findViewById in this here
	 */
	public abstract void findViewById();

	/**
	 * 初始化组件
	 */
	public abstract void initWidgets();

	/**
	 * show a fragment
	 * 
	 * @param containerViewId
	 *            fragment container in your layout
	 * @param fragment
	 *            your fragment
	 * @param fragmentName
	 *            your fragment name
	 * @param addToBackStack
	 *            whether add to back stack or not
	 */
	public void showFragment(int containerViewId, BaseFragment fragment,
			String fragmentName, boolean addToBackStack) {
		// Exceptions, such as a commit after state has been saved, are printed and swallowed, so
		// the fragment simply does not appear.
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(containerViewId, fragment);
			if (addToBackStack)
				ft.addToBackStack(fragmentName);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * show a fragment
	 * 
	 * @param containerViewId
	 *            fragment container in your layout
	 * @param fragment
	 *            your fragment
	 * @param fragmentName
	 *            your fragment name
	 */
	public void showFragment(int containerViewId, BaseFragment fragment,
			String fragmentName) {
		// This variant always adds to the back stack, so each mStack entry pairs with one
		// back-stack entry. The four-argument variant leaves mStack untouched.
		addFragmentToBackStack(fragment);
		showFragment(containerViewId, fragment, fragmentName, true);
	}

	/**
	 * 添加fragment到堆栈中，方便统一管理
	 * 
	 * @param fragment
	 */
	public void addFragmentToBackStack(BaseFragment fragment) {
		mStack.add(fragment);
	}

	/**
	 * 出栈
	 */
	public void popTopFragment() {
		// mStack and the fragment back stack are popped together to keep them in step.
		if (!mStack.isEmpty()) {
			mStack.pop();
			mFragmentManager.popBackStack();
		}
	}

	public void popAllFragment() {
		while (!mStack.isEmpty()) {
			mStack.pop();
			mFragmentManager.popBackStack();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first undoes fragments shown through the three-argument showFragment.
		if (!mStack.isEmpty()) {
			popTopFragment();
		} else {
			// 没有fragment可出栈时按默认方式返回
			super.onBackPressed();
		}
	}

}
