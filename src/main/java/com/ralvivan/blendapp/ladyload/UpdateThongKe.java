package com.ralvivan.blendapp.ladyload;

import android.os.AsyncTask;

import com.ralvivan.blendapp.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** Counts a tap on an ad: posts its link and type ("1" app grid, "2" banners) to the ads server. */
public class UpdateThongKe extends AsyncTask<String, String, String> {
	private final String link;
	private final String type;

	public UpdateThongKe(String link, String type) {
		this.link = link;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... args) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("link", link));
		params.add(new BasicNameValuePair("type", type));
		new JSONParser().makeHttpRequest(MainActivity.vps_name
				+ "public_html/android_ads/update_thongke.php", "POST", params);
		return null;
	}
}
