package com.gh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gh.models.ChannelVideoList;

import java.util.ArrayList;

// SHELL: to be written
public class NewVideoAdapter extends BaseAdapter {
	public static ArrayList<ChannelVideoList> list = new ArrayList<ChannelVideoList>();

	public NewVideoAdapter(Context c) {
	}

	public void addItem(ChannelVideoList v) {
		list.add(v);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}
}
