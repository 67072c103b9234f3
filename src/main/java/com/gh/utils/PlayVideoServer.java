package com.gh.utils;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

// SHELL: to be written
public class PlayVideoServer extends NanoHTTPD {
	public PlayVideoServer(Context context) {
		super(12345);
	}
}
