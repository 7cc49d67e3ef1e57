/*
 * A TextView that sets the Roboto-Light.ttf asset font in each of its constructors, so it takes
 * effect whether the view is inflated from XML or built in code.
 */
package com.zenvavio.qibla.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightTextView extends TextView {

	public RobotoLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRobotoTypeface();
	}

	public RobotoLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRobotoTypeface();
	}

	public RobotoLightTextView(Context context) {
		super(context);
		setRobotoTypeface();
	}

	private void setRobotoTypeface() {
		
		// The font is loaded from the assets again every time a view is constructed.
		Typeface robotoTypeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
		setTypeface(robotoTypeface);
	}
}
