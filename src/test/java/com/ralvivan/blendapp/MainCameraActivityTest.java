/*
 * Drives MainCameraActivity under Robolectric against shadowed cameras, checking preview sizing,
 * filter tiles, flash, camera switching, the shutter's file write and the back button, plus three
 * helpers the screen uses: FilterAdjuster, LOADERCACHE and CameraHelper. Each test starts from the
 * setup in device(): a back camera at 90 degrees as id 0 and a front camera at 270 as id 1.
 * Private state such as mCamera, its mCameraInstance and mFilter is read by reflection through
 * small static helpers, so renaming those fields breaks the tests. Tests that take a picture queue
 * background tasks in a list instead of running them.
 */
package com.ralvivan.blendapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvivan.blendapp.filter.GPUImageFilterTools.FilterAdjuster;
import com.ralvivan.blendapp.utils.CameraHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainCameraActivityTest {

	@Before
	public void device() {
		Host.deviceGles2();
		// ShadowCamera keeps camera infos statically, so clearing first stops a change made in one
		// test, such as the front camera re-registered at 90 degrees further down, from carrying
		// into the next.
		ShadowCamera.clearCameraInfo();
		// Id 0 is the back camera, the one a fresh start opens; id 1 is the front camera that the
		// switch button moves to.
		ShadowCamera.addCameraInfo(0, info(CameraInfo.CAMERA_FACING_BACK, 90));
		ShadowCamera.addCameraInfo(1, info(CameraInfo.CAMERA_FACING_FRONT, 270));
	}

	/**
	 * Only facing and orientation are set, the two fields the switch and orientation tests depend
	 * on.
	 */
	static CameraInfo info(int facing, int orientation) {
		CameraInfo info = new CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	static MainCameraActivity start() {
		return Robolectric.buildActivity(MainCameraActivity.class).setup().get();
	}

	/** With continuous focus the shutter takes the picture at once. */
	static MainCameraActivity startWithContinuousFocus() {
		MainCameraActivity activity = start();
		// The focus mode is written back into the camera after start, so the shutter sees
		// continuous focus when the finger is lifted.
		Camera.Parameters parameters = camera(activity).getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		camera(activity).setParameters(parameters);
		return activity;
	}

	static Camera camera(MainCameraActivity activity) {
		// The activity holds a wrapper in mCamera, and the android.hardware.Camera sits in the
		// wrapper's mCameraInstance; it is null when opening failed.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
	}

	static View tile(MainCameraActivity activity, int index) {
		// Each step takes child 0, going from the bottom layout down to the row of tiles; the
		// count check makes a layout change fail here instead of clicking the wrong tile.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.layoutButtom.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(42, strip.getChildCount());
		return strip.getChildAt(index);
	}

	static Object filter(MainCameraActivity activity) {
		return ReflectionHelpers.getField(activity, "mFilter");
	}

	@Test
	public void cameraRunsThroughGpuImageAtTheBestPreviewSize() {
		MainCameraActivity activity = start();

		// A fresh start opens id 0, and the GLSurfaceView renders continuously while the preview
		// runs.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.surface.getRenderMode());
		Camera.Size preview = camera(activity).getParameters().getPreviewSize();
		// 640x480 is picked when the camera offers it; the next test covers a list without it.
		assertEquals(640, preview.width);
		assertEquals(480, preview.height);
	}

	@Test
	public void previewSizeIsTheMiddleOneWithout640x480() {
		MainCameraActivity activity = start();
		Camera camera = camera(activity);
		Camera.Parameters parameters = camera.getParameters();
		// Three sizes without 640x480, listed out of order.
		parameters.set("preview-size-values", "1024x768,320x240,800x600");
		camera.setParameters(parameters);

		// setSreenSize is called straight on the wrapper. Of 1024x768, 320x240 and 800x600, the
		// pick is 800x600, the middle one by size, and the picture size follows it with a height
		// of 600.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(activity, "mCamera"), "setSreenSize",
				ClassParameter.from(Camera.Parameters.class, parameters));
		assertEquals(800, parameters.getPreviewSize().width);
		assertEquals(600, parameters.getPictureSize().height);
	}

	@Test
	public void filterTileSetsItsFilterAtItsPreset() {
		MainCameraActivity activity = start();

		tile(activity, 1).performClick(); // CARTOON1 at 10
		GPUImageToonFilter toon = (GPUImageToonFilter) filter(activity);
		// Preset 10 gives 18.4 quantization levels and preset 40 gives 13.6, so a higher preset
		// lowers the levels.
		assertEquals(18.4f, (Float) ReflectionHelpers.getField(toon, "quantizationLevels"), 0.001f);
		tile(activity, 2).performClick(); // CARTOON2 at 40: same class, same filter
		assertSame(toon, filter(activity));
		assertEquals(13.6f, (Float) ReflectionHelpers.getField(toon, "quantizationLevels"), 0.001f);

		tile(activity, 35).performClick(); // BLEND_ADD blends the picture at bitmapBlendString
		// A non-null bitmap shows the add-blend filter received its second picture.
		assertTrue(((GPUImageAddBlendFilter) filter(activity)).getBitmap() != null);
	}

	@Test
	public void flashTogglesTheTorchOnACameraThatHasOne() {
		// The device declares a camera flash before the activity is built, and the back camera
		// offers torch mode, so both report a flash.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		MainCameraActivity activity = start();
		Camera.Parameters parameters = camera(activity).getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera(activity).setParameters(parameters);

		// Each click toggles between torch and off, and the icon's selected flag follows the mode.
		activity.flashIcon.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
		assertTrue(activity.flashIcon.isSelected());
		activity.flashIcon.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());
		assertFalse(activity.flashIcon.isSelected());

		// The front camera has no torch: the flash stays off there.
		activity.switchCameraIcon.performClick();
		activity.flashIcon.performClick();
		assertFalse(activity.flashIcon.isSelected());
		// The front camera keeps FLASH_MODE_AUTO, so the click wrote no mode to it.
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera(activity).getParameters().getFlashMode());
	}

	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aCameraInUseLeavesTheShutterAndFlashIdle() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		MainCameraActivity activity = start();
		// A failed open leaves the wrapper's camera null instead of crashing the start.
		assertEquals(null, camera(activity));

		activity.flashIcon.performClick();
		// Lifting the finger is what fires the shutter; with no camera it opens no progress
		// dialog, so progressStatus stays null.
		activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(activity.flashIcon.isSelected());
		assertEquals(null, activity.progressStatus);
	}

	@Test
	public void switchMovesToTheOtherCameraAndHidesWithOne() {
		MainCameraActivity activity = start();
		assertEquals(View.VISIBLE, activity.switchCameraIcon.getVisibility());
		activity.switchCameraIcon.performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, info(CameraInfo.CAMERA_FACING_BACK, 90));
		assertEquals(View.GONE, start().switchCameraIcon.getVisibility());
	}

	@Test
	public void shutterWritesThePictureAndHandsItToGpuImage() {
		// GPUImage's save renders through GL, which never runs here: its task is held back.
		List<Runnable> held = new ArrayList<Runnable>();
		// held.size() then counts the background save tasks that were started.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainCameraActivity activity = startWithContinuousFocus();

		// Pressing and sliding the finger takes no picture; lifting it does.
		activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
		// progressStatus stays null until a picture is taken, so it shows whether the shutter
		// fired.
		assertEquals(null, activity.progressStatus);
		activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));

		// Pictures go to a PhotoEffect folder under the public Pictures directory, named IMG_ plus
		// the date and the time to the second.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEffect");
		String[] pictures = folder.list();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		// After the write, the activity shows its progress dialog, drops the surface to
		// render-when-dirty and starts exactly one background save.
		assertTrue(activity.progressStatus.isShowing());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.surface.getRenderMode());
		assertEquals(1, held.size());
	}

	@Test
	public void aPictureThatCannotBeWrittenIsNotSaved() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainCameraActivity activity = startWithContinuousFocus();
		// Folders stand at every name the next seconds give, so writing the picture fails.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoEffect");
		// The pattern quotes IMG_ and .jpg around yyyyMMdd_HHmmss, the same naming the previous
		// test matched; ten steps cover a start that takes up to ten seconds to reach the shutter.
		long now = System.currentTimeMillis();
		for (int second = 0; second < 10; second++)
			new File(folder, new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'").format(new Date(now + second * 1000))).mkdirs();

		activity.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		// No queued task, no dialog and a preview that is still running together show that the
		// failed write ends the shutter path.
		assertEquals(0, held.size());
		assertEquals(null, activity.progressStatus);
		assertTrue(shadowOf(camera(activity)).isPreviewing());
	}

	@Test
	public void backStartsAFreshHomeScreen() {
		MainCameraActivity activity = start();
		activity.onBackPressed();
		// Back starts MainActivity with NEW_TASK and CLEAR_TASK, so the old task's stack is
		// dropped, and this activity finishes.
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filterAdjusterMapsZeroAndHundredToTheEndsOfTheRange() {
		GPUImageEmbossFilter emboss = new GPUImageEmbossFilter();
		// The adjuster maps 0..100 onto the emboss intensity range, so 0 gives 0 and 100 gives 4.
		new FilterAdjuster(emboss).adjust(0);
		assertEquals(0f, emboss.getIntensity(), 0.001f);
		new FilterAdjuster(emboss).adjust(100);
		assertEquals(4f, emboss.getIntensity(), 0.001f);
	}

	@Test
	public void loaderCachePutsAnAssetOnAView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The asset is read by its path under the app's assets, and the bitmap set on the view is
		// 32 pixels wide, matching the last argument.
		LOADERCACHE.getInstance(RuntimeEnvironment.getApplication()).DisplayImage("icon_effect/CARTOON1.png", view, 32);
		assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cameraHelperTurnsBackAndMirrorsFrontCameras() {
		// Re-registers id 1 as a front camera at 90 degrees, replacing the 270 from setup.
		ShadowCamera.addCameraInfo(1, info(CameraInfo.CAMERA_FACING_FRONT, 90));
		MainCameraActivity activity = start();
		CameraHelper helper = new CameraHelper(activity);
		// These values fit the usual formula. At rotation 0 the back camera gives 90, and the
		// front gives (90+0)=90, mirrored to 360-90=270. At ROTATION_90 the back gives
		// (90-90+360)%360=0, and the front gives (90+90)=180, mirrored to (360-180)%360=180.
		assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
		assertEquals(270, helper.getCameraDisplayOrientation(activity, 1));
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
		assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
	}
}
