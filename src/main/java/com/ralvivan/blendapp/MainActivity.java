package com.ralvivan.blendapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvivan.blendapp.ladyload.AllBanerActivity;
import com.ralvivan.blendapp.ladyload.AllProductsActivity;
import com.ralvivan.blendapp.ladyload.LoadBanerAds;
import com.ralvivan.blendapp.ladyload.LoadInforAds;

/**
 * Home screen and launcher: the way into the camera, the editor and the "more apps" list. It
 * preloads both ad lists, and Back opens the exit screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/** Base URL of the ads server, the same setting as the string resource name_vps. */
	public static String vps_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before any loader is built: LoadBanerAds reads it into its URL when first loaded.
		vps_name = getString(R.string.name_vps);
		new LoadInforAds(this).execute();
		new LoadBanerAds(this).execute();

		findViewById(R.id.button_camera).setOnClickListener(this);
		findViewById(R.id.button_editor).setOnClickListener(this);
		findViewById(R.id.button_more_apps).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		if (v.getId() == R.id.button_camera)
			screen = MainCameraActivity.class;
		else if (v.getId() == R.id.button_editor)
			screen = MainGalleryActivity.class;
		else
			screen = AllBanerActivity.class;
		startActivity(new Intent(this, screen));
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, AllProductsActivity.class));
	}
}
