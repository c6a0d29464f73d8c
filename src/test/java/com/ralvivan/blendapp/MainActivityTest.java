/*
 * Robolectric tests of the home screen's routing, its preload of both ad lists from the ads server
 * that Host starts, and the save screen's decoding of a saved JPEG.
 */
package com.ralvivan.blendapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvivan.blendapp.ladyload.AllBanerActivity;
import com.ralvivan.blendapp.ladyload.AllProductsActivity;
import com.ralvivan.blendapp.ladyload.LoadBanerAds;
import com.ralvivan.blendapp.ladyload.LoadInforAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Runs before each test: the ads server starts only once, and both static lists are nulled so
	 * a list filled by an earlier test can't pass the checks.
	 */
	@Before
	public void startAds() throws Exception {
		Host.startAds();
		LoadInforAds.adsList = null;
		LoadBanerAds.adsList = null;
	}

	@Test
	public void homeLeadsToEachPartAndBackToTheExitScreen() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(home);

		// getNextStartedActivity hands back started intents in order, so each click's intent is
		// checked before the next click.
		home.findViewById(R.id.button_camera).performClick();
		assertEquals(MainCameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.button_editor).performClick();
		Intent editor = shadow.getNextStartedActivity();
		assertEquals(MainGalleryActivity.class.getName(), editor.getComponent().getClassName());
		// The editor opened from home gets no linkImage extra.
		assertNull(editor.getStringExtra("linkImage"));
		home.findViewById(R.id.button_more_apps).performClick();
		assertEquals(AllBanerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		home.onBackPressed();
		assertEquals(AllProductsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homePreloadsBothAdListsWithoutThisApp() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Without this wait, the AsyncTasks started in onCreate may not have filled the lists yet.
		Host.finishBackgroundTasks();

		// Both lists must hold exactly these two links, in this order, from the server's copied
		// tables.
		assertEquals("[com.example.collage, com.example.sticker]", links(LoadInforAds.adsList).toString());
		assertEquals("[com.example.collage, com.example.sticker]", links(LoadBanerAds.adsList).toString());
		assertEquals("baner1.png", LoadBanerAds.adsList.get(0).get("baner"));
	}

	@Test
	public void saveScreenShowsTheSavedPicture() throws Exception {
		// SaveActivity decodes with no sampling, so a 120 x 90 file must come back as 120 x 90.
		Intent saved = new Intent().putExtra("linksave", Host.jpeg("saved.jpg", 120, 90).getPath());
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();

		// SaveActivity's only view is the ImageView it sets as content, so it is the content
		// frame's first child.
		ImageView picture = (ImageView) ((ViewGroup) save.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(120, bitmap.getWidth());
		assertEquals(90, bitmap.getHeight());
	}

	/**
	 * Keeps row order; a row without a link adds null.
	 */
	static List<String> links(List<HashMap<String, String>> rows) {
		List<String> links = new ArrayList<String>();
		for (HashMap<String, String> row : rows)
			links.add(row.get("link"));
		return links;
	}
}
