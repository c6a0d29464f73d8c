package com.ralvivan.blendapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.blendapp.ladyload.LoadBanerAds;
import com.ralvivan.blendapp.ladyload.LoadInforAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test (mvn test leaves it out): Robolectric hosts the app, the ads
 * stand-in runs and the device says GLES 2; MainActivity, the launcher, starts and its screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Host.startAds();
		Host.deviceGles2();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.finishBackgroundTasks();
		System.out.println("== " + home.getTitle() + ": the home screen ==");
		print(home.findViewById(android.R.id.content), "");
		System.out.println("ads preloaded: " + LoadInforAds.adsList.size() + " apps, " + LoadBanerAds.adsList.size()
				+ " banners");
	}

	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
