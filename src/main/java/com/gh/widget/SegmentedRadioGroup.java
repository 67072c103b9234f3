/*
 * A RadioGroup subclass with only the XML-inflation constructor; all behaviour comes from
 * RadioGroup itself.
 */
package com.gh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
