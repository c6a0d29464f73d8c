/*
 * Wraps android.hardware.Camera's static calls: counts and opens cameras by id, checks for a front
 * or back one, and works out the display turn. getCameraInfo copies a camera's facing and
 * orientation into the plain CameraInfo2 holder.
 */
package com.ralvivan.blendapp.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.Surface;

/** Finds, opens and orients the device's cameras through android.hardware.Camera. */
public class CameraHelper {

	/**
	 * The activity is not kept; getCameraDisplayOrientation takes its own.
	 */
	public CameraHelper(Activity activity) {
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	public boolean hasFrontCamera() {
		return hasCamera(CameraInfo.CAMERA_FACING_FRONT);
	}

	public boolean hasBackCamera() {
		return hasCamera(CameraInfo.CAMERA_FACING_BACK);
	}

	private boolean hasCamera(int facing) {
		CameraInfo info = new CameraInfo();
		// Asks each id in turn and stops at the first camera facing that way; with no cameras the
		// loop doesn't run and the answer is false.
		for (int i = 0; i < getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing)
				return true;
		}
		return false;
	}

	/**
	 * The clockwise turn that makes the camera's picture upright on the display: the sensor's
	 * orientation less the display's rotation, mirrored for a front camera.
	 */
	public int getCameraDisplayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Example: a front camera at 270 with the display at 0 gives (360 - 270) % 360 = 90; a
		// back camera at 90 with the display at 90 gives 0.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
			return (360 - (info.orientation + degrees) % 360) % 360;
		return (info.orientation - degrees + 360) % 360;
	}

	public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.facing = info.facing;
		cameraInfo.orientation = info.orientation;
	}

	public static class CameraInfo2 {
		public int facing;
		public int orientation;
	}
}
