package com.ralvivan.blendapp.ladyload;

import android.content.Context;
import android.widget.ImageView;

import com.ralvivan.blendapp.LOADERCACHE;

/** The ad grid's picture loader: the same work as LOADERCACHE's, handed on to it. */
public class ImageLoader {
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView, int size) {
		LOADERCACHE.getInstance(context).DisplayImage(url, imageView, size);
	}
}
