/*
 * Drives MainGalleryActivity, the picture editor, under Robolectric. Before each test a 300x400
 * JPEG is made, and it is passed by path in the linkImage extra. The tests check how the screen is
 * built, the gallery pick when no path is given, the overlay and blend strips, the crop round trip
 * and the save and back buttons. The private fields mFilter and mGPUImageView are read by
 * reflection, and strip buttons are reached by child index, so the nesting and order of the layout
 * are part of what the tests pin down.
 */
package com.ralvivan.blendapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivan.blendapp.filter.GPUImageFilterTools;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainGalleryActivityTest {
	/**
	 * Its 3:4 shape gives the 0.75 ratio the tests expect on screen.
	 */
	File picture;

	@Before
	public void device() throws Exception {
		Host.deviceGles2();
		picture = Host.jpeg("picture.jpg", 300, 400);
	}

	MainGalleryActivity open(File file) {
		// linkImage carries a file path, not a URI; without it the activity asks the gallery for a
		// picture instead.
		return Robolectric.buildActivity(MainGalleryActivity.class,
				new Intent().putExtra("linkImage", file.getPath())).setup().get();
	}

	static Object filter(MainGalleryActivity editor) {
		return ReflectionHelpers.getField(editor, "mFilter");
	}

	static float shownRatio(MainGalleryActivity editor) {
		// The ratio comes from the GPUImageView's layout params, so it checks how the activity
		// sized the view, not the bitmap.
		GPUImageView view = ReflectionHelpers.getField(editor, "mGPUImageView");
		return (float) view.getLayoutParams().width / view.getLayoutParams().height;
	}

	/** A button of a strip: the strip holds a scroll view, which holds the row. */
	static View button(ViewGroup strip, int index) {
		return ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(index);
	}

	@Test
	public void openedWithAPictureBuildsTheScreen() {
		MainGalleryActivity editor = open(picture);

		assertEquals(5, editor.layoutRoot.getChildCount()); // title, picture, bottom bar, two strips
		assertEquals(3, editor.layoutTitle.getChildCount()); // save, back, crop
		// 300/400 = 0.75, so the view keeps the picture's shape.
		assertEquals(0.75f, shownRatio(editor), 0.01f);
		// Counted through a button's parent row: 13 overlay buttons and 21 blend modes.
		assertEquals(13, ((ViewGroup) button(editor.layoutOverLay, 0).getParent()).getChildCount());
		assertEquals(21, ((ViewGroup) button(editor.layoutItemBlend, 0).getParent()).getChildCount());
	}

	@Test
	public void withoutAPictureItAsksTheGallery() {
		MainGalleryActivity editor = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		// The pick asks for any image type; a RESULT_OK carrying the file's URI loads it the same
		// way a linkImage path does, giving 0.75 again.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(0.75f, shownRatio(editor), 0.01f);

		MainGalleryActivity cancelled = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// Cancelling the pick leaves nothing to edit, so the editor finishes.
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void overlayStripBlendsHueOrShowsTheOriginal() {
		MainGalleryActivity editor = open(picture);

		// Overlay button 3 sets a hue blend with overlay/overlay3.png as its second picture.
		button(editor.layoutOverLay, 3).performClick();
		GPUImageHueBlendFilter hue = (GPUImageHueBlendFilter) filter(editor);
		assertEquals("overlay/overlay3.png", GPUImageFilterTools.bitmapBlendString);
		assertTrue(hue.getBitmap() != null);

		button(editor.layoutOverLay, 0).performClick();
		// Checked by exact class, not instanceof, because the blend filters are subclasses of
		// GPUImageFilter.
		assertSame(GPUImageFilter.class, filter(editor).getClass());
	}

	@Test
	public void blendModeThenFilmBlendsThatFilm() {
		MainGalleryActivity editor = open(picture);

		button(editor.layoutItemBlend, 15).performClick(); // MULTIPLY
		// Picking a mode swaps the blend strip for the film strip; the film chosen next supplies
		// the picture that the mode blends with.
		assertEquals(View.VISIBLE, editor.layoutItemFilm.getVisibility());
		assertEquals(View.INVISIBLE, editor.layoutItemBlend.getVisibility());

		// The film layout's first child is the strip of films; its second child holds the button
		// that returns to the blend strip.
		ViewGroup films = (ViewGroup) editor.layoutItemFilm.getChildAt(0);
		button(films, 5).performClick();
		assertTrue(filter(editor) instanceof GPUImageMultiplyBlendFilter);
		// Film 5 maps to boke/bokeh5.png, and the multiply filter gets it as its bitmap.
		assertEquals("boke/bokeh5.png", GPUImageFilterTools.bitmapBlendString);
		assertTrue(((GPUImageTwoInputFilter) filter(editor)).getBitmap() != null);

		((ViewGroup) editor.layoutItemFilm.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, editor.layoutItemBlend.getVisibility());
		assertEquals(View.INVISIBLE, editor.layoutItemFilm.getVisibility());
	}

	@Test
	public void cropOpensTheCropScreenAndItsResultRebuildsTheEditor() throws Exception {
		MainGalleryActivity editor = open(picture);

		// The crop button starts the crop library's CropImageActivity for a result, passing the
		// shown file's URI and Crop.REQUEST_CROP.
		editor.crop.performClick();
		IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);

		// The result is square, so the rebuilt editor shows ratio 1; the root still has five
		// children, so the screen is rebuilt rather than added to.
		File cropped = Host.jpeg("cropped", 200, 200);
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)));
		assertEquals(5, editor.layoutRoot.getChildCount());
		assertEquals(1f, shownRatio(editor), 0.01f);

		// A RESULT_ERROR result carries the exception in the error extra, and the editor toasts
		// its message.
		shadowOf(editor).receiveResult(crop.intent, Crop.RESULT_ERROR,
				new Intent().putExtra("error", new IllegalStateException("picture too small")));
		assertEquals("picture too small", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveShowsItsDialogAndBackStartsAFreshHome() {
		// GPUImageView's save waits for a GL frame, which never comes here: its task is held back.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainGalleryActivity editor = open(picture);
		// Opening the picture may already queue tasks, so the save is counted from this baseline.
		int loading = held.size();

		// Title child 0 is save and child 1 is back, in the order noted in the first test.
		editor.layoutTitle.getChildAt(0).performClick();
		assertEquals(loading + 1, held.size());
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("Please wait..", shadowOf(ShadowProgressDialog.getLatestDialog()).getTitle());

		editor.layoutTitle.getChildAt(1).performClick();
		Intent home = shadowOf(editor).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}
}
