package com.lu.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The time bar of the game screen: a horizontal progress bar, filled in proportion to
 * progress/max.
 */
public class SpringProgressView extends ProgressBar {

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
