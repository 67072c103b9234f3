/*
 * Feeds a list view from History records. Each row is inflated from listview_item once, and its
 * child views are cached in a ViewHolder kept as the row's tag. Every getView call then fills the
 * row from the record at that position: title, info, formatted creation time, id and view count as
 * text. The picture is loaded asynchronously through the Universal Image Loader singleton.
 */
package com.gh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gh.models.History;
import com.gh.ui.R;
import com.gh.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance and any other code share one list, and each constructor call
	 * replaces it with a new empty list.
	 */
	public static ArrayList<History> list;
	private Context mc;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HistoryListAdapter(Context c) {
		list = new ArrayList<History>();
		this.mc = c;
		// The same placeholder drawable shows while loading, for a null or empty URI and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565, two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.moren_bg)
				.showImageForEmptyUri(R.drawable.moren_bg)
				.showImageOnFail(R.drawable.moren_bg).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mc));
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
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
		// Only a freshly inflated row looks up its children. A recycled row reuses the holder
		// saved as its tag, so every row's tag must be a ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mc, R.layout.listview_item, null);
			holder.h_img = (ImageView) convertView
					.findViewById(R.id.video_image);
			holder.h_title = (TextView) convertView.findViewById(R.id.title_txt);
			holder.h_info = (TextView) convertView.findViewById(R.id.info_txt);
			holder.h_ctime = (TextView) convertView
					.findViewById(R.id.ctime_txt2);
			holder.h_id = (TextView) convertView.findViewById(R.id.id_txt);
			holder.h_view = (TextView) convertView
					.findViewById(R.id.watchcount_txt2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		History ht = list.get(position);
		String pic = ht.getPic();
		String title = ht.getTitle();
		String info = ht.getInfo();
		String ctime = PublicUtils.getDateStr(ht.getCtime());
		String id = ht.getId() + "";
		String view = ht.getView();
		
		holder.h_title.setText(title);
		holder.h_info.setText(info);
		holder.h_ctime.setText(ctime);
		holder.h_id.setText(id);
		holder.h_view.setText(view);
		imageLoader.displayImage(pic, holder.h_img, options);
		
		return convertView;
	}

	public final class ViewHolder {
		public ImageView h_img;
		public TextView h_title;
		public TextView h_info;
		public TextView h_ctime;
		public TextView h_id;
		public TextView h_view;
	}
}
