/*
 * Supplies one grid cell per URL in link: an image with the matching entry of name as a caption
 * below it, all sized from sizex and sizey. getItem and getItemId return the position. Images go
 * through this adapter's own ImageLoader.
 */
package com.ralvivan.blendapp.ladyload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.blendapp.R;

public class LazyAdapter extends BaseAdapter {

	private Context activity;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private String[] link;
	int sizex, sizey;
	private String[] name;

	public LazyAdapter(Context a, String[] links, String[] name, int sizex,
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

	public int getCount() {
		return link.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_frame, null);
		
		FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layout_item);
		layoutRot.getLayoutParams().width=sizex;
		layoutRot.getLayoutParams().height=sizey;

		ImageView image = (ImageView) vi.findViewById(R.id.icon);
		TextView text = (TextView) vi.findViewById(R.id.text_name);
		// name must be at least as long as link, because getCount follows link.length and each
		// position indexes both arrays.
		text.setText(name[position]);
		text.setTextColor(Color.BLACK);

		FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parText.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Caption and image both scale with sizex. At 345 wide the image is 282 square with a
		// 31-pixel top margin, so it ends at 313; the caption starts at 320 inside a 452-high
		// cell.
		parText.topMargin = (int) (sizex * 0.93);
		text.setLayoutParams(parText);

		FrameLayout.LayoutParams parImage = new FrameLayout.LayoutParams(
				(int) (sizex * 0.82), (int) (sizex * 0.82));
		parImage.topMargin = (int) (sizex * 0.09);
		parImage.gravity = Gravity.CENTER_HORIZONTAL;

		image.setLayoutParams(parImage);

		imageLoader.DisplayImage(link[position], image,sizex);
		
		return vi;
	}
}
