/*
 * Supplies one banner image per URL in link, with each cell sized to the sizex by sizey passed in.
 * getCount follows link.length, and getItem and getItemId both return the position. Images are
 * loaded through LOADERCACHE.getInstance(activity).DisplayImage with sizex.
 */
package com.ralvivan.blendapp.ladyload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvivan.blendapp.LOADERCACHE;
import com.ralvivan.blendapp.R;

public class BanerAdapter extends BaseAdapter {

	private Context activity;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private String[] link;
	int sizex, sizey;
	private String[] name;

	public BanerAdapter(Context a, String[] links, String[] name, int sizex,
			int sizeY) {
		activity = a;
		this.link = links;
		this.sizex = sizex;
		this.sizey = sizeY;
		this.name = name;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return link.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view is reused as given, and sizes are reapplied on every call. The image is 96%
	 * of the cell in both directions, so a 1026 by 769 cell gives 984 by 738, centred
	 * horizontally.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_frame, null);

		FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layout_item);
		layoutRot.getLayoutParams().width = sizex;
		layoutRot.getLayoutParams().height = sizey;

		ImageView image = (ImageView) vi.findViewById(R.id.icon);

		FrameLayout.LayoutParams parImage = new FrameLayout.LayoutParams(
				(int) (sizex * 0.96), (int) (sizey * 0.96));
		parImage.gravity = Gravity.CENTER_HORIZONTAL;

		image.setLayoutParams(parImage);

		LOADERCACHE.getInstance(activity).DisplayImage(link[position], image,
				sizex);

		return vi;
	}
}
