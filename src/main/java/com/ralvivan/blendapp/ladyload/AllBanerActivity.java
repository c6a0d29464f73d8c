/*
 * Shows a full-screen, single-column list of banner ads under a dark title bar whose back arrow
 * closes the screen. The banner data lives in the static LoadBanerAds.adsList. When that list is
 * empty, a LoadBanerAds task is started to fill it and attach the adapter. Otherwise the adapter
 * is built here at once from the cached entries. Tapping a row opens the Play Store page for that
 * entry's "link" value and starts an UpdateThongKe task. onCreate must set the static size fields
 * and the static grid before the task finishes, because the task reads them.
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

import com.ralvivan.blendapp.MainActivity;
import com.ralvivan.blendapp.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AllBanerActivity extends Activity {
	/**
	 * Static so LoadBanerAds can size its adapter from it; set from the default display in
	 * onCreate.
	 */
	public static int witdhScreen;
	public static int heightScreen;
	FrameLayout layoutLoad;
	/**
	 * Static so LoadBanerAds.onPostExecute can attach its adapter and show the grid without a
	 * reference to this activity.
	 */
	public static GridView lv;
	/**
	 * Stays null when LoadBanerAds fetches the data, since that task keeps its own adapter.
	 */
	BanerAdapter adapter;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);

		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();

		// Bounds for the loading overlay: at 1080x1920 it is 1080 by 1612 pixels, starting 115
		// pixels down.
		FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.84));
		par.topMargin = (int) (heightScreen * 0.06);
		par.leftMargin = 0;

		// ==========root layout
		FrameLayout frameRoot = (FrameLayout) findViewById(R.id.frameRoot);
		frameRoot.setBackgroundColor(Color.parseColor("#e9e9e9"));
		frameRoot.getLayoutParams().height = heightScreen;
		frameRoot.getLayoutParams().width = witdhScreen;

		// layout title
		FrameLayout title = new FrameLayout(this);
		FrameLayout.LayoutParams parTitle = new FrameLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.08));
		parTitle.topMargin = (int) (heightScreen * 0.0);
		parTitle.leftMargin = 0;
		title.setLayoutParams(parTitle);
		title.setBackgroundColor(Color.parseColor("#171717"));
		frameRoot.addView(title);

		FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parText.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// At 0.12 of the width the text sits right of the back icon: at 1080 wide the icon spans
		// 21 to 85 pixels and the text starts at 129.
		parText.leftMargin = (int)(witdhScreen*0.12);
		TextView text = new TextView(this);
		text.setText("PHOTO APP STUDIO");
		text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		text.setLayoutParams(parText);
		text.setTextColor(Color.WHITE);
		title.addView(text);
		
		
		//==========back
		ImageView back = new ImageView(this);
		back.setBackgroundResource(R.drawable.icon_back_white);
		FrameLayout.LayoutParams partback = new FrameLayout.LayoutParams(
				(int) (witdhScreen * 0.06), (int) (witdhScreen * 0.06));
		partback.gravity = Gravity.CENTER_VERTICAL;
		partback.leftMargin = (int) (witdhScreen * 0.02);

		back.setLayoutParams(partback);
		title.addView(back);

		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AllBanerActivity.this.finish();
			}
		});
		

		layoutLoad = (FrameLayout) findViewById(R.id.frame_loading);
		layoutLoad.setLayoutParams(par);
		ImageView imageLadong = (ImageView) findViewById(R.id.load_icon);
		imageLadong.getLayoutParams().width = (int) (witdhScreen * 0.3);
		imageLadong.getLayoutParams().height = (int) (witdhScreen * 0.3);

		// One full turn about the icon's centre every 2 seconds, repeating until the animation is
		// cleared.
		RotateAnimation ro = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ro.setDuration(2000);
		ro.setRepeatCount(RotateAnimation.INFINITE);
		imageLadong.setAnimation(ro);

		// Must run before either branch below, since both use lv.
		initGallery1();
		// An empty or missing cache triggers a fresh fetch. The task is created with show set, so
		// it replaces adsList with its own new list in doInBackground and attaches an adapter once
		// data arrives.
		if (LoadBanerAds.adsList == null || LoadBanerAds.adsList.size() == 0) {
			LoadBanerAds.adsList = new ArrayList<HashMap<String, String>>();
			LoadBanerAds load = new LoadBanerAds(AllBanerActivity.this, layoutLoad,
					true, adapter);
			load.execute();
			lv.setVisibility(View.VISIBLE);

		} else {
			lv.setVisibility(View.VISIBLE);
			layoutLoad.setVisibility(View.INVISIBLE);
			layoutLoad.clearAnimation();
			// lin and name follow adsList order, so a grid position in the click handler maps back
			// to the same adsList entry.
			String lin[] = new String[LoadBanerAds.adsList.size()];
			String name[] = new String[LoadBanerAds.adsList.size()];
			for (int i = 0; i < LoadBanerAds.adsList.size(); i++) {
				lin[i] = MainActivity.vps_name
						+ "public_html/android_ads/image/baner/"
						+ LoadBanerAds.adsList.get(i).get("baner");
				name[i] = LoadBanerAds.adsList.get(i).get("name");
			}
			// Each banner is 95% of the screen width with a 1.333 width-to-height ratio: at 1080
			// wide that is 1026 by 769 pixels.
			adapter = new BanerAdapter(this, lin, name,
					(int) (witdhScreen * 0.95),
					(int) (witdhScreen * 0.95 / 1.333));
			lv.setAdapter(adapter);
		}

	}

	public void initGallery1() {
		lv = (GridView) findViewById(R.id.grid);
		// At 1920 high this gives 32 pixels of top padding and 16 of bottom padding, and below it
		// 24 pixels between rows.
		lv.setPadding(0, heightScreen / 60, 0, heightScreen / 120);
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(witdhScreen
				* 1, (int) (heightScreen * 0.94));
		pa.gravity = Gravity.CENTER_HORIZONTAL;
		pa.topMargin = (int) (heightScreen * 0.08);
		lv.setLayoutParams(pa);
		lv.setVerticalScrollBarEnabled(false);
		lv.setNumColumns(1);
		lv.setVerticalSpacing(heightScreen / 80);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Reads the same static list the adapter was built from, in the same order, so
				// position indexes the tapped entry.
				if (LoadBanerAds.adsList != null
						&& LoadBanerAds.adsList.size() != 0) {
					try {
						String url = "https://play.google.com/store/apps/details?id="
								+ LoadBanerAds.adsList.get(position).get("link");
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						// Runs only after startActivity returns. If startActivity throws, the
						// catch shows a toast and no UpdateThongKe task starts. "2" is passed here
						// where the product grid passes "1".
						UpdateThongKe up = new UpdateThongKe(
								LoadBanerAds.adsList.get(position).get("link"), "2");
						up.execute();
					} catch (Exception e) {
						Toast.makeText(AllBanerActivity.this,
								"Can't open Google Play", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	public void getRandomPicturePath(GridView grid) {
		LoadBanerAds load = new LoadBanerAds(AllBanerActivity.this, layoutLoad,
				true, adapter);
	}
}
