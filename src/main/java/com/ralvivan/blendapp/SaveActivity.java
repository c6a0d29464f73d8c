package com.ralvivan.blendapp;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture that the editor saved; its path comes as the extra "linksave" (or "link").
 */
public class SaveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("linksave");
		if (path == null)
			path = getIntent().getStringExtra("link");
		ImageView picture = new ImageView(this);
		picture.setImageBitmap(BitmapFactory.decodeFile(path));
		setContentView(picture);
	}
}
