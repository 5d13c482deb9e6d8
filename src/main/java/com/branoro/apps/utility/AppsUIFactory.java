/*
 * Lazily created singleton of typed view lookups. Each finder has a Context form, which casts the
 * context to Activity and searches its window, and a View form, which searches under that view.
 * Many also take an OnClickListener and attach it before returning. Each result is cast to the
 * widget type in the method name.
 */
package com.branoro.apps.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AppsUIFactory {
	private static AppsUIFactory factory;

	private AppsUIFactory() {

	}

	/**
	 * The factory has no fields, so all callers share one stateless instance.
	 */
	public static AppsUIFactory defaultFactory() {
		if (null == factory) {
			factory = new AppsUIFactory();
		}
		return factory;
	}

	/**
	 * The Context must be an Activity or the cast throws ClassCastException, and resId must exist,
	 * since a null view throws NullPointerException at setOnClickListener.
	 */
	public Button findButtonById(Context v, int resId, OnClickListener listener) {
		Button btn = (Button) ((Activity) v).findViewById(resId);
		btn.setOnClickListener(listener);
		return btn;
	}

	/**
	 * Without a listener, a missing id returns null instead of throwing.
	 */
	public Button findButtonById(Context v, int resId) {
		Button btn = (Button) ((Activity) v).findViewById(resId);
		return btn;
	}

	/**
	 * Searches only v and its descendants, so it works on any inflated view, not only an Activity.
	 */
	public Button findButtonById(View v, int resId, OnClickListener listener) {
		Button btn = (Button) v.findViewById(resId);
		btn.setOnClickListener(listener);
		return btn;
	}

	public Button findButtonById(View v, int resId) {
		Button btn = (Button) v.findViewById(resId);
		return btn;
	}

	/**
	 * A view of another class at resId makes the cast throw ClassCastException.
	 */
	public LinearLayout findLinearLayoutById(Context v, int resId) {
		LinearLayout viewGroup = (LinearLayout) ((Activity) v)
				.findViewById(resId);
		return viewGroup;
	}

	public LinearLayout findLinearLayoutById(View v, int resId) {
		LinearLayout viewGroup = (LinearLayout) v.findViewById(resId);
		return viewGroup;
	}

	/**
	 * Setting a listener also makes the layout clickable, so the whole group reacts to taps.
	 */
	public LinearLayout findLinearLayoutById(Context v, int resId,
			OnClickListener listener) {
		LinearLayout viewGroup = (LinearLayout) ((Activity) v)
				.findViewById(resId);
		viewGroup.setOnClickListener(listener);
		return viewGroup;
	}

	public LinearLayout findLinearLayoutById(View v, int resId,
			OnClickListener listener) {
		LinearLayout viewGroup = (LinearLayout) v.findViewById(resId);
		viewGroup.setOnClickListener(listener);
		return viewGroup;
	}

	public RelativeLayout findRelativeLayoutById(Context v, int resId) {
		RelativeLayout viewGroup = (RelativeLayout) ((Activity) v)
				.findViewById(resId);
		return viewGroup;
	}

	public RelativeLayout findRelativeLayoutById(View v, int resId) {
		RelativeLayout viewGroup = (RelativeLayout) v.findViewById(resId);
		return viewGroup;
	}

	public RelativeLayout findRelativeLayoutById(Context v, int resId,
			OnClickListener listener) {
		RelativeLayout viewGroup = (RelativeLayout) ((Activity) v)
				.findViewById(resId);
		viewGroup.setOnClickListener(listener);
		return viewGroup;
	}

	public RelativeLayout findRelativeLayoutById(View v, int resId,
			OnClickListener listener) {
		RelativeLayout viewGroup = (RelativeLayout) v.findViewById(resId);
		viewGroup.setOnClickListener(listener);
		return viewGroup;
	}

	/**
	 * ImageView lookups attach no listener; the findViewById overloads with a listener cover that
	 * case.
	 */
	public ImageView findImageViewById(Context v, int resId) {
		ImageView view = (ImageView) ((Activity) v).findViewById(resId);
		return view;
	}

	public ImageView findImageViewById(View v, int resId) {
		ImageView view = (ImageView) v.findViewById(resId);
		return view;
	}

	/**
	 * ImageButton forms always attach the listener, so resId must resolve to an existing
	 * ImageButton.
	 */
	public ImageButton findImageButtonById(Context v, int resId,
			OnClickListener listener) {
		ImageButton btn = (ImageButton) ((Activity) v).findViewById(resId);
		btn.setOnClickListener(listener);
		return btn;
	}

	public ImageButton findImageButtonById(View v, int resId,
			OnClickListener listener) {
		ImageButton btn = (ImageButton) v.findViewById(resId);
		btn.setOnClickListener(listener);
		return btn;
	}

	/**
	 * Also succeeds for Button or EditText ids, since both extend TextView.
	 */
	public TextView findTextViewById(Context v, int resId) {
		TextView view = (TextView) ((Activity) v).findViewById(resId);
		return view;
	}

	public TextView findTextViewById(View v, int resId) {
		TextView view = (TextView) v.findViewById(resId);
		return view;
	}

	public EditText findEditTextById(Context v, int resId) {
		EditText view = (EditText) ((Activity) v).findViewById(resId);
		return view;
	}

	public EditText findEditTextById(View v, int resId) {
		EditText view = (EditText) v.findViewById(resId);
		return view;
	}

	public ListView findListViewById(Context v, int resId) {
		ListView view = (ListView) ((Activity) v).findViewById(resId);
		return view;
	}

	public ListView findListViewById(View v, int resId) {
		ListView view = (ListView) v.findViewById(resId);
		return view;
	}

	/**
	 * The View cast never fails, so these return any widget without a class check.
	 */
	public View findViewById(View v, int resId) {
		View view = (View) v.findViewById(resId);
		return view;
	}

	public View findViewById(Context v, int resId) {
		View view = (View) ((Activity) v).findViewById(resId);
		return view;
	}

	/**
	 * Passing null as listener removes any earlier click handler.
	 */
	public View findViewById(View v, int resId, OnClickListener listener) {
		View view = (View) v.findViewById(resId);
		view.setOnClickListener(listener);
		return view;
	}

	public View findViewById(Context v, int resId, OnClickListener listener) {
		View view = (View) ((Activity) v).findViewById(resId);
		view.setOnClickListener(listener);
		return view;
	}

	/**
	 * Only fetches the view; loading content is left to the caller.
	 */
	public WebView findWebViewById(Context v, int resId) {
		WebView view = (WebView) ((Activity) v).findViewById(resId);
		return view;
	}

	public WebView findWebViewById(View v, int resId) {
		WebView view = (WebView) v.findViewById(resId);
		return view;
	}

	public ScrollView findScrollViewById(Context v, int resId) {
		ScrollView view = (ScrollView) ((Activity) v).findViewById(resId);
		return view;
	}

	public ScrollView findScrollViewById(View v, int resId) {
		ScrollView view = (ScrollView) v.findViewById(resId);
		return view;
	}
}
