/*
 * Drives the two ad screens, AllProductsActivity's list of other apps and AllBanerActivity's
 * banners, against the ads tables that Host sets up before each test and puts back after it. Each
 * screen loads its list in the background, so tests finish the background tasks before checking
 * views. A tap opens the app's store page and posts a tap count, and the count line is then
 * awaited in the ads log. The static lists in LoadInforAds and LoadBanerAds are cleared first,
 * because they outlive each activity.
 */
package com.ralvivan.blendapp.ladyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.blendapp.Host;
import com.ralvivan.blendapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsScreensTest {
	/**
	 * Store page prefix; the package id from a row's link is appended to it.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=";

	@Before
	public void startAds() throws Exception {
		Host.startAds();
		// These lists are static caches, and a leftover one would let a screen skip its load, the
		// very thing the reuse test checks.
		LoadInforAds.adsList = null;
		LoadBanerAds.adsList = null;
	}

	@After
	public void restoreTables() throws Exception {
		Host.restoreTables();
	}

	static AllProductsActivity products() throws Exception {
		AllProductsActivity activity = Robolectric.buildActivity(AllProductsActivity.class).setup().get();
		// Waits out the background load so the list and the loading frame are in their final
		// state.
		Host.finishBackgroundTasks();
		return activity;
	}

	@Test
	public void exitScreenListsTheOtherAppsAndCountsATap() throws Exception {
		AllProductsActivity activity = products();

		assertEquals(View.VISIBLE, activity.lv.getVisibility());
		assertEquals(View.INVISIBLE, activity.layoutLoad.getVisibility());
		// The table serves two apps; row 1 is the sticker app, whose link builds the store page.
		assertEquals(2, activity.lv.getAdapter().getCount());
		View cell = activity.lv.getAdapter().getView(1, null, activity.lv);
		assertEquals("Sticker Maker", ((TextView) cell.findViewById(R.id.text_name)).getText().toString());

		activity.lv.performItemClick(cell, 1, 1);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE + "com.example.sticker", store.getDataString());
		// The count is posted in the background; taps on this screen post type 1.
		Host.finishBackgroundTasks();
		Host.awaitAdsLog("count com.example.sticker type 1 = ");
	}

	@Test
	public void exitScreenButtonsExitRateAndGoBack() throws Exception {
		AllProductsActivity activity = products();
		// The frame's fourth child is the bottom bar, holding Exit, Rate and Back in that order.
		ViewGroup bottom = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.frameRoot)).getChildAt(3);

		bottom.getChildAt(1).performClick(); // RATE
		assertEquals(STORE + "com.ralvivan.blendapp", shadowOf(activity).getNextStartedActivity().getDataString());
		bottom.getChildAt(2).performClick(); // Back
		assertTrue(activity.isFinishing());
		// A second screen is built because the first one is already finishing.
		AllProductsActivity other = products();
		((ViewGroup) ((ViewGroup) other.findViewById(R.id.frameRoot)).getChildAt(3)).getChildAt(0).performClick(); // Exit
		assertTrue(other.isFinishing());
	}

	@Test
	public void bannersLoadCountATapAndAreReusedWhenOpenedAgain() throws Exception {
		AllBanerActivity activity = Robolectric.buildActivity(AllBanerActivity.class).setup().get();
		Host.finishBackgroundTasks();

		assertEquals(View.INVISIBLE, activity.layoutLoad.getVisibility());
		assertEquals(2, AllBanerActivity.lv.getAdapter().getCount());
		// Banner taps post type 2, where the app list posts type 1.
		AllBanerActivity.lv.performItemClick(null, 0, 0);
		assertEquals(STORE + "com.example.collage", shadowOf(activity).getNextStartedActivity().getDataString());
		Host.finishBackgroundTasks();
		Host.awaitAdsLog("count com.example.collage type 2 = ");

		// With the banner table taken away, the second screen can only show the cached list: two
		// rows and no loading frame.
		Host.table("table_baner", null);
		AllBanerActivity again = Robolectric.buildActivity(AllBanerActivity.class).setup().get();
		assertEquals(2, AllBanerActivity.lv.getAdapter().getCount());
		assertEquals(View.INVISIBLE, again.layoutLoad.getVisibility());
	}

	@Test
	public void listWithoutSuccessToastsLoadErrorAndStaysEmpty() throws Exception {
		// A header with no rows makes the server answer success 0; the screen toasts Load Error,
		// keeps an empty list and leaves the loading frame showing.
		Host.table("table_ads", "pid\tname\timage\tlink\n");
		AllProductsActivity activity = products();

		assertEquals("Load Error", ShadowToast.getTextOfLatestToast());
		assertEquals(0, LoadInforAds.adsList.size());
		assertEquals(View.VISIBLE, activity.layoutLoad.getVisibility());
	}

	@Test
	public void noServerLeavesTheLoadingFrame() throws Exception {
		// With no server, the load fails without a toast, and the list stays hidden behind the
		// loading frame.
		Host.stopAds();
		AllProductsActivity activity = products();

		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.layoutLoad.getVisibility());
		assertEquals(View.INVISIBLE, activity.lv.getVisibility());
	}

	@Test
	public void rowMissingAFieldKeepsTheRowsBeforeIt() throws Exception {
		// Row 2 has only three of its five cells, so it lacks description and link; the list keeps
		// only row 1, dropping row 2 and also the complete row 3 after it.
		Host.table("table_baner", "pid\tname\tbaner\tdescription\tlink\n1\tOne\tbaner1.png\tfirst\tcom.example.one\n"
				+ "2\tTwo\tbaner2.png\n3\tThree\tbaner2.png\tthird\tcom.example.three\n");
		Robolectric.buildActivity(AllBanerActivity.class).setup();
		Host.finishBackgroundTasks();

		assertEquals(1, LoadBanerAds.adsList.size());
		assertEquals("com.example.one", LoadBanerAds.adsList.get(0).get("link"));
		assertEquals(1, AllBanerActivity.lv.getAdapter().getCount());
	}
}
