package com.gh.ui;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue: Robolectric's ShadowActivity answers getParent() from its own field, which only its
 * setter fills. A device answers with the parent given at launch (the pages LocalActivityManager
 * starts inside LoginActivity).
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
