/*
 * A RadioGroup subclass that only passes its XML attributes to the platform constructor and adds
 * no behaviour.
 */
package com.gh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class MyTopRadioGroup extends RadioGroup {
	public MyTopRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
