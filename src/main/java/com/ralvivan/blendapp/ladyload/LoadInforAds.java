package com.ralvivan.blendapp.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvivan.blendapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background load of the ads list: fetches JSON in doInBackground, fills the static adsList, and
 * fills the grid in onPostExecute only when show is true.
 */
public class LoadInforAds extends AsyncTask<String, String, String> {

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;
	// declaring variables
	GridView lv;
	FrameLayout layoutLoad;
	boolean show;
	LazyAdapter adapter;
	Activity context;
	// get link url from resource
	private static String url_all_products;

	public LoadInforAds(Activity context, GridView lv, FrameLayout layoutLoad,
			boolean show, LazyAdapter adapter) {
		this.context = context;
		this.lv = lv;
		this.layoutLoad = layoutLoad;
		this.show = show;
		this.adapter = adapter;
		// The URL is static, so every new instance overwrites it for all instances; it is rebuilt
		// here from the name_vps resource.
		url_all_products = context.getResources().getString(R.string.name_vps)
				+ "public_html/android_ads/get_all_ads.php";
	}

	/**
	 * Grid, loading layout and adapter stay null and show stays false, so onPostExecute does
	 * nothing and only adsList is filled.
	 */
	public LoadInforAds(Activity context) {
		this.context = context;
		url_all_products = context.getResources().getString(R.string.name_vps)
				+ "public_html/android_ads/get_all_ads.php";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// ALL JSON node
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_ads";
	public static final String TAG_PID = "pid";
	public static final String TAG_NAME = "name";
	public static final String TAG_IMAGE = "image";
	public static final String tag_link = "link";

	// all ads items array with HashMap to store each item information
	public static ArrayList<HashMap<String, String>> adsList;

	/**
	 * getting All products from url
	 * */
	protected String doInBackground(String... args) {
		// arraylist to store ads items
		adsList = new ArrayList<HashMap<String, String>>();
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// getting JSON string from URL
		JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
				params);

		// If json is null return "" value, otherwise null
		String result = null;
		// A null response gives "" as the result; every other path returns null, and onPostExecute
		// ignores the value either way.
		if (json == null) {
			result = "";
		} else { // else if json data !=null and call => execute data
			// Log message to show JSONobject get from link databases
			Log.d("All Products: ", json.toString());

			try { // try to get data from json
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any success value other than 1 leaves adsList empty, so the grid is not shown.
				if (success != 1) { // !=1//not correct
					// Toast must be shown on the UI thread
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT)
									.show();//Error message .
						}
					});
				} else {// == 1 // have data

					// Getting Array of table_ads
					table_ads = json.getJSONArray(TAG_TABLE_ADS);

					// get packagename of application
					String packagename = context.getPackageName();

					// looping through All Products
					for (int i = 0; i < table_ads.length(); i++) {
						// getString throws JSONException when a key is missing, which ends the
						// loop; items already added stay in adsList.
						JSONObject table_ads_jo = table_ads.getJSONObject(i);

						// Storing each json item in variable
						String pid = table_ads_jo.getString(TAG_PID);
						String pname = table_ads_jo.getString(TAG_NAME);
						String image = table_ads_jo.getString(TAG_IMAGE);
						String link = table_ads_jo.getString(tag_link);
						// skip ads that point to this application itself
						if (!link.equals(packagename)) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// adding each child node to HashMap key =>
							// ads_item_jo
							map.put(TAG_PID, pid);
							map.put(TAG_NAME, pname);
							map.put(TAG_IMAGE, image);
							map.put(tag_link, link);

							// adding HashList to ArrayList
							// ads item includes: pid,name,image,link
							adsList.add(map);
						}
					}
				}
			} catch (JSONException e) {// malformed or missing json data
				// On a parse error adsList keeps only what was added before the failure, possibly
				// nothing.
				e.printStackTrace();
			}
			
		}
		return result;
	}

	/**
	 * After completing background task show the ads in the grid
	 * **/
	protected void onPostExecute(String file_url) {
		if (show) {
			// With an empty list the grid stays hidden and the loading layout stays visible.
			if (adsList.size() != 0) {
				lv.setVisibility(View.VISIBLE);
				layoutLoad.setVisibility(View.INVISIBLE);
				String imagePath[] = new String[adsList.size()];
				String adsName[] = new String[adsList.size()];
				for (int i = 0; i < adsList.size(); i++) {
					imagePath[i] = context.getResources().getString(
							R.string.name_vps)
							+ "public_html/android_ads/image/icon/"
							+ adsList.get(i).get("image");
					adsName[i] = adsList.get(i).get("name");
				}
				// Cell width is 32% of the screen width and height is 1.31 times that, e.g. a
				// width of 1000 gives 320 by 419 pixels.
				adapter = new LazyAdapter(context, imagePath, adsName,
						(int) (0.32 * AllProductsActivity.witdhScreen),
						(int) (AllProductsActivity.witdhScreen * 0.32 * 1.31));
				lv.setAdapter(adapter);
			}
		}
	}
}
