/*
 * Feeds a grid with ChannelVideoList items. The constructor prepares image loading, callers append
 * items with addItem, and getView binds each item's fields to a recycled row layout. The backing
 * list is a static field, so every adapter instance and any outside code reading
 * NewVideoAdapter.list share one list, and building a new adapter replaces it with an empty one.
 */
package com.gh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gh.models.ChannelVideoList;
import com.gh.ui.R;
import com.gh.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 频道页网格的适配器：子分类下的视频
 */
public class NewVideoAdapter extends BaseAdapter {
	public static ArrayList<ChannelVideoList> list;
	private Context mc;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public NewVideoAdapter(Context c) {
		list = new ArrayList<ChannelVideoList>();
		this.mc = c;
		// Loading, empty-URI and failure states all show the same default drawable. Images are
		// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the four
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_bg)
				.showImageForEmptyUri(R.drawable.moren_bg)
				.showImageOnFail(R.drawable.moren_bg).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// init runs on the shared singleton every time an adapter is built, each time with the
		// library's default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mc));
	}

	/**
	 * 上拉加载的下一页追加在后面
	 */
	public void addItem(ChannelVideoList v) {
		list.add(v);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows nothing instead of throwing.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and searched with findViewById. A recycled row carries its
		// ViewHolder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mc, R.layout.gridview_items, null);
			holder.v_img = (ImageView) convertView.findViewById(R.id.video_image);
			holder.v_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.v_info = (TextView) convertView.findViewById(R.id.tv_context);
			holder.v_ctime = (TextView) convertView.findViewById(R.id.tv_create_time2);
			holder.v_id = (TextView) convertView.findViewById(R.id.id);
			holder.v_view = (TextView) convertView.findViewById(R.id.tv_watch_count2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelVideoList v = list.get(position);
		holder.v_title.setText(v.getTitle());
		holder.v_info.setText(v.getInfo());
		// ctime is in seconds; getDateStr multiplies it by 1000 before formatting.
		holder.v_ctime.setText(PublicUtils.getDateStr(v.getCtime()));
		// Joining with an empty string turns the int into text, because setText(int) would treat
		// the value as a resource id.
		holder.v_id.setText(v.getId() + "");
		holder.v_view.setText(v.getView());
		imageLoader.displayImage(v.getPic(), holder.v_img, options);

		return convertView;
	}

	/**
	 * Caches the six child views of one grid row and is stored as that row's tag.
	 */
	public final class ViewHolder {
		public ImageView v_img;
		public TextView v_title;
		public TextView v_info;
		public TextView v_ctime;
		public TextView v_id;
		public TextView v_view;
	}

}
