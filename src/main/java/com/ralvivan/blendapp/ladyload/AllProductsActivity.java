/*
 * Shows a grid of app icons with names from the static LoadInforAds.adsList, between a title strip
 * and a red bottom bar with Exit, RATE and Back buttons. When the cached list is empty, a
 * LoadInforAds task is started with the grid, the loading overlay and the adapter field. Otherwise
 * the grid is shown at once and filled here with a LazyAdapter. Tapping an icon opens the Play
 * Store page for that entry's "link" value and starts an UpdateThongKe task. Pressing the system
 * back key ends the whole process.
 */
package com.ralvivan.blendapp.ladyload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.blendapp.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "NewApi", "InflateParams" })
public class AllProductsActivity extends Activity {
	GridView lv;
	// Read from the default display in onCreate and used for every size on this screen.
	public static int witdhScreen;
	public static int heightScreen;
	LazyAdapter adapter;
	FrameLayout layoutLoad;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);

		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();

		lv = (GridView) findViewById(R.id.grid);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position matches adsList because the lin and name arrays below are built from it
				// in order.
				if (LoadInforAds.adsList != null
						&& LoadInforAds.adsList.size() != 0) {
					try {
						String url = "https://play.google.com/store/apps/details?id="
								+ LoadInforAds.adsList.get(position).get("link");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						// Starts only after startActivity returns; on any exception the catch
						// shows a toast instead. "1" is passed here where the banner screen passes
						// "2".
						UpdateThongKe up = new UpdateThongKe(
								LoadInforAds.adsList.get(position).get("link"), "1");
						up.execute();
					} catch (Exception e) {
						Toast.makeText(AllProductsActivity.this,
								"Can't open Google Play", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		// The grid and the loading overlay share these bounds: at 1080x1920 they are 1612 pixels
		// tall and start 115 pixels down, right under the 115-pixel title strip.
		FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.84));
		par.topMargin = (int) (heightScreen * 0.06);
		par.leftMargin = 0;

		lv.setLayoutParams(par);
		// Spacing is 1% of the screen height in both directions, 19 pixels at 1920 high.
		lv.setVerticalSpacing((int) (heightScreen * 0.01));
		lv.setHorizontalSpacing((int) (heightScreen * 0.01));

		// ==========root layout
		FrameLayout frameRoot = (FrameLayout) findViewById(R.id.frameRoot);
		frameRoot.getLayoutParams().height = heightScreen;
		frameRoot.getLayoutParams().width = witdhScreen;

		// layout title
		FrameLayout title = new FrameLayout(this);
		FrameLayout.LayoutParams parTitle = new FrameLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.06));
		parTitle.topMargin = (int) (heightScreen * 0.0);
		parTitle.leftMargin = 0;
		title.setLayoutParams(parTitle);
		title.setBackgroundColor(Color.parseColor("#282828"));
		frameRoot.addView(title);

		FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parText.gravity = Gravity.CENTER;
		TextView text = new TextView(this);
		text.setText("Press Back One More To Exit App");
		text.setTextAppearance(this, android.R.style.TextAppearance_Large);
		text.setLayoutParams(parText);
		text.setTextColor(Color.WHITE);
		title.addView(text);

		// Hidden until data is ready; the cached branch below shows it directly.
		lv.setVisibility(View.INVISIBLE);

		layoutLoad = (FrameLayout) findViewById(R.id.frame_loading);
		layoutLoad.setLayoutParams(par);
		ImageView imageLadong = (ImageView) findViewById(R.id.load_icon);
		imageLadong.getLayoutParams().width = (int) (witdhScreen * 0.3);
		imageLadong.getLayoutParams().height = (int) (witdhScreen * 0.3);

		// Two turns every 4 seconds, the same 180 degrees per second as one turn in 2 seconds.
		RotateAnimation ro = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ro.setDuration(4000);
		ro.setRepeatCount(RotateAnimation.INFINITE);
		imageLadong.setAnimation(ro);

		// bottom layout
		FrameLayout bottom = new FrameLayout(this);
		// With BOTTOM gravity the 0.1-high bar sits against the bottom edge: at 1920 high it spans
		// 1728 to 1920, just below the grid's end at 1727.
		FrameLayout.LayoutParams parBottom = new FrameLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.1));
		parBottom.topMargin = (int) (heightScreen * 0.88);
		parBottom.leftMargin = 0;
		parBottom.gravity = Gravity.BOTTOM;

		bottom.setLayoutParams(parBottom);
		bottom.setBackgroundColor(Color.parseColor("#ef5959"));
		frameRoot.addView(bottom);

		// Add button

		TextView Exit = new TextView(this);
		FrameLayout.LayoutParams parExt = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parExt.gravity = Gravity.CENTER_VERTICAL;
		parExt.leftMargin = (int) (witdhScreen * 0.1);
		Exit.setText("Exit");
		Exit.setLayoutParams(parExt);
		Exit.setTextAppearance(this, android.R.style.TextAppearance_Large);
		Exit.setTextColor(Color.WHITE);
		bottom.addView(Exit);

		TextView RATE = new TextView(this);
		FrameLayout.LayoutParams parRate = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parRate.gravity = Gravity.CENTER;
		RATE.setText("RATE");
		RATE.setLayoutParams(parRate);
		RATE.setTextAppearance(this, android.R.style.TextAppearance_Large);
		RATE.setTextColor(Color.WHITE);
		bottom.addView(RATE);

		TextView Back = new TextView(this);
		FrameLayout.LayoutParams parBACK = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parBACK.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		parBACK.rightMargin = (int) (witdhScreen * 0.1);
		Back.setText("Back");
		Back.setLayoutParams(parBACK);
		Back.setTextAppearance(this, android.R.style.TextAppearance_Large);
		Back.setTextColor(Color.WHITE);
		bottom.addView(Back);

		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AllProductsActivity.this.finish();
			}
		});

		Exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes this activity and those below it in the task with the same affinity,
				// without ending the process the way onBackPressed does.
				finishAffinity();
			}
		});

		RATE.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds the store page URL from this app's own package name.
				String name = AllProductsActivity.this.getPackageName();
				String url = "https://play.google.com/store/apps/details?id="
						+ name;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		// An empty or missing cache triggers a fetch. The adapter field is still null at this
		// point; this screen builds a LazyAdapter only in the cached branch.
		if (LoadInforAds.adsList == null || LoadInforAds.adsList.size() == 0) {
			LoadInforAds.adsList = new ArrayList<HashMap<String, String>>();
			LoadInforAds load = new LoadInforAds(AllProductsActivity.this, lv,
					layoutLoad, true, adapter);
			load.execute();
		} else {
			lv.setVisibility(View.VISIBLE);
			layoutLoad.setVisibility(View.INVISIBLE);
			imageLadong.clearAnimation();

			String lin[] = new String[LoadInforAds.adsList.size()];
			String name[] = new String[LoadInforAds.adsList.size()];
			for (int i = 0; i < LoadInforAds.adsList.size(); i++) {
				// Icon URLs use the name_vps string resource as their prefix, while the banner
				// screen uses MainActivity.vps_name.
				lin[i] = getResources().getString(R.string.name_vps)
						+ "public_html/android_ads/image/icon/"
						+ LoadInforAds.adsList.get(i).get("image");
				name[i] = LoadInforAds.adsList.get(i).get("name");
			}
			// Each cell is 32% of the width, and its height is 1.31 times that: at 1080 wide the
			// cell is 345 by 452 pixels, with the height taken from the unrounded 345.6.
			adapter = new LazyAdapter(this, lin, name,
					(int) (witdhScreen * 0.32), (int) (witdhScreen * 0.32 * 1.31));
			lv.setAdapter(adapter);

		}

		FrameLayout laout = (FrameLayout) findViewById(R.id.frameRoot);
		laout.setBackgroundColor(Color.WHITE);

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity and finishAffinity closes the rest of its
		// affinity in the task. System.exit then ends the process, so a single back press leaves
		// the app.
		super.onBackPressed();
		finishAffinity();
		System.exit(0);
	}
}
