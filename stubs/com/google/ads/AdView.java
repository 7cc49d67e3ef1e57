/*
 * Stand-in for AdMob's AdView (an ad service, not rebuilt here): a plain banner-high view that
 * keeps the last request it was asked to load and shows no ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private AdRequest request;

	/**
	 * adSize and adUnitId are ignored here, while AdMob's view takes its size from adSize.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setMinimumHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getSuggestedMinimumHeight());
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getRequest() {
		return request;
	}
}
