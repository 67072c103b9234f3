package com.gh.ui;

import android.app.Activity;

// SHELL: to be written
public class VideoViewPlayer extends Activity {
}
