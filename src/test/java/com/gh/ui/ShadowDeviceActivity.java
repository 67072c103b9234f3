package com.gh.ui;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host glue: Robolectric's ShadowActivity answers getParent() and getCurrentFocus() from its own
 * fields, which only its setters fill. A device answers with the parent given at launch (the
 * pages LocalActivityManager starts inside LoginActivity) and with the window's focused view.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected View getCurrentFocus() {
		View focus = super.getCurrentFocus();
		return focus != null ? focus : realActivity.getWindow().getCurrentFocus();
	}
}
