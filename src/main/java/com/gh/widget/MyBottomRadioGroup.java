/*
 * RadioGroup with no changes. Its only constructor takes an attribute set, which is what layout
 * inflation supplies.
 */
package com.gh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MyBottomRadioGroup extends RadioGroup {
	public MyBottomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
