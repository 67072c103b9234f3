/*
 * Binds Favourite records to list view rows built from listview_item. A row is inflated once, its
 * child views are cached in a ViewHolder stored as its tag, and each getView call writes the
 * position's title, info, formatted creation time, id and view count into them. The picture is
 * handed to the Universal Image Loader singleton, which loads it asynchronously into the row's
 * image view.
 */
package com.gh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gh.models.Favourite;
import com.gh.ui.R;
import com.gh.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MyFavouriteAdapter extends BaseAdapter {
	/**
	 * Static, so the constructor's this.list assignment replaces the one list shared by every
	 * instance and by any code reading it directly.
	 */
	public static ArrayList<Favourite> list;
	private Context mc;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MyFavouriteAdapter(Context c) {
		this.list = new ArrayList<Favourite>();
		this.mc = c;
		// One placeholder drawable covers loading, a missing URI and a failed load. Results are
		// cached in memory and on disk and decoded as RGB_565 to halve bitmap memory compared with
		// four-byte pixels.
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
		// Treats a null list as zero rows instead of throwing.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mc, R.layout.listview_item, null);
			holder.f_img = (ImageView) convertView
					.findViewById(R.id.video_image);
			holder.f_title = (TextView) convertView
					.findViewById(R.id.title_txt);
			holder.f_info = (TextView) convertView.findViewById(R.id.info_txt);
			holder.f_ctime = (TextView) convertView
					.findViewById(R.id.ctime_txt2);
			holder.f_id = (TextView) convertView.findViewById(R.id.id_txt);
			holder.f_view = (TextView) convertView
					.findViewById(R.id.watchcount_txt2);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no findViewById calls repeat.
			holder = (ViewHolder) convertView.getTag();
		}
		Favourite fv = list.get(position);
		String pic = fv.getPic();
		String title = fv.getTitle();
		String info = fv.getInfo();
		String ctime = PublicUtils.getDateStr(fv.getCtime());
		String id = fv.getId() + "";
		String view = fv.getView();

		holder.f_title.setText(title);
		holder.f_info.setText(info);
		holder.f_ctime.setText(ctime);
		holder.f_id.setText(id);
		holder.f_view.setText(view);
		imageLoader.displayImage(pic, holder.f_img, options);

		return convertView;
	}

	public final class ViewHolder {
		public ImageView f_img;
		public TextView f_title;
		public TextView f_info;
		public TextView f_ctime;
		public TextView f_id;
		public TextView f_view;
	}

}
