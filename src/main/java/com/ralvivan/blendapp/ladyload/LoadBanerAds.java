/*
 * Fetches the banner ad list as JSON off the main thread and stores it in the static adsList that
 * AllBanerActivity reads. doInBackground requests the URL and keeps the entries of "table_baner"
 * whose link differs from this app's package. It shows a "Load Error" toast when "success" is not
 * 1. When the task was built with show set and the list is non-empty, onPostExecute builds a
 * BanerAdapter and attaches it to the static AllBanerActivity.lv, then hides the loading overlay.
 */
package com.ralvivan.blendapp.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvivan.blendapp.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBanerAds extends AsyncTask<String, String, String> {
	FrameLayout layoutLoad;
	Activity context;
	boolean show;
	BanerAdapter adapter;
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	/**
	 * Leaves show false and layoutLoad null, so a task built this way only fills adsList and
	 * touches no views.
	 */
	public LoadBanerAds(Activity context) {
		this.context = context;
	}

	public LoadBanerAds(Activity context, FrameLayout load, boolean show,
			BanerAdapter adapter) {
		this.context = context;
		layoutLoad = load;
		this.show = show;
		this.adapter=adapter;
	}

	// url to get all products list
	private static String url_all_products = MainActivity.vps_name
			+ "public_html/android_ads/get_all_baner.php";

	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_baner";
	public static final String TAG_PID = "pid";
	public static final String TAG_NAME = "name";
	public static final String TAG_IMAGE = "baner";
	public static final String tag_des = "description";
	public static final String tag_link = "link";

	// products JSONArray
	JSONArray table_ads = null;

	/**
	 * Shared with AllBanerActivity as a cache across activity instances; replaced by a new list at
	 * the start of each doInBackground.
	 */
	public static ArrayList<HashMap<String, String>> adsList;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		// building Parameters

		adsList = new ArrayList<HashMap<String, String>>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getting JSON string from URL
		JSONObject json = jParser
				.makeHttpRequest(url_all_products, "GET", params);

		// A null response returns early and leaves adsList empty; onPostExecute does not read the
		// returned string either way.
		if (json == null) {
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		try {
			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			if (success == 1) {
				// products found
				// Getting Array of Products
				table_ads = json.getJSONArray(TAG_TABLE_ADS);
				
				String packagename=context.getPackageName();

				// looping through All Products
				for (int i = 0; i < table_ads.length(); i++) {
					// getString throws JSONException on a missing key. The catch below then ends
					// the loop, so adsList keeps only the entries added before the bad one.
					JSONObject c = table_ads.getJSONObject(i);

					// Storing each json item in variable
					String id = c.getString(TAG_PID);
					String name = c.getString(TAG_NAME);
					String image = c.getString(TAG_IMAGE);
					String des = c.getString(tag_des);
					String link = c.getString(tag_link);
					
					// skip the ad for this app itself
					if(link.equals(packagename)){
						continue;
					}

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_PID, id);
					map.put(TAG_NAME, name);
					map.put(TAG_IMAGE, image);
					map.put(tag_des, des);
					map.put(tag_link, link);

					// adding HashList to ArrayList
					adsList.add(map);

				}
			} else {
				// no products found
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(String file_url) {
		if(show){
			// With an empty list, as after a failed request, the loading overlay stays visible and
			// no adapter is set.
			if (adsList.size() != 0) {
				AllBanerActivity.lv.setVisibility(View.VISIBLE);
				layoutLoad.setVisibility(View.INVISIBLE);

				// onPostExecute already runs on the main thread, so runOnUiThread runs this at
				// once.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						String lin[] = new String[adsList.size()];
						String name[] = new String[adsList.size()];
						for (int i = 0; i < adsList.size(); i++) {
							lin[i] = MainActivity.vps_name
									+ "public_html/android_ads/image/baner/"
									+ adsList.get(i).get("baner");
							
							name[i] = adsList.get(i).get("name");
						}
						 // Uses the same 95% width and 1.333 ratio as AllBanerActivity's cached
						 // branch, so both paths give equal banner sizes.
						 adapter = new BanerAdapter(context, lin, name,
								(int) (AllBanerActivity.witdhScreen * 0.95),
								(int) (AllBanerActivity.witdhScreen * 0.95 / 1.333));
						
						AllBanerActivity.lv.setAdapter(adapter);
						AllBanerActivity.lv.setVisibility(View.VISIBLE);
					}
				});

			}
		}
	}
	
}
