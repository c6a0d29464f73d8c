package com.ralvivan.blendapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/** What the tests need from the host: the ads stand-in, a GLES 2 device, pictures, waiting. */
public final class Host {
	static Process ads;
	static Path tables;
	static final List<String> adsLog = new CopyOnWriteArrayList<String>();

	/** Starts stubs/AdsServer.java once, on its own copy of the tables, and sets vps_name as MainActivity does. */
	public static synchronized void startAds() throws Exception {
		MainActivity.vps_name = RuntimeEnvironment.getApplication().getString(R.string.name_vps);
		if (ads != null)
			return;
		tables = Files.createTempDirectory("ads-tables");
		for (String table : new String[] { "table_ads.tsv", "table_baner.tsv" })
			Files.copy(Paths.get("stubs", table), tables.resolve(table));
		String port = MainActivity.vps_name.replaceAll(".*:(\\d+)/$", "$1");
		ads = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdsServer.java", port,
				tables.toString()).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(ads::destroy));
		final BufferedReader out = new BufferedReader(new InputStreamReader(ads.getInputStream(), StandardCharsets.UTF_8));
		Thread reader = new Thread(() -> out.lines().forEach(adsLog::add));
		reader.setDaemon(true);
		reader.start();
		awaitAdsLog("ads stand-in on");
	}

	/** Stops the stand-in; the next startAds starts it again. */
	public static synchronized void stopAds() throws Exception {
		ads.destroy();
		ads.waitFor();
		ads = null;
		adsLog.clear();
	}

	/** Puts the text in place of a table's data file ("table_ads" or "table_baner"); null removes the file. */
	public static void table(String name, String text) throws Exception {
		Path file = tables.resolve(name + ".tsv");
		if (text == null)
			Files.deleteIfExists(file);
		else
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void restoreTables() throws Exception {
		for (String table : new String[] { "table_ads.tsv", "table_baner.tsv" })
			Files.copy(Paths.get("stubs", table), tables.resolve(table), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Waits for the stand-in to print a line that starts so. */
	public static void awaitAdsLog(String start) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (String line : adsLog)
				if (line.startsWith(start))
					return;
			Thread.sleep(50);
		}
		throw new AssertionError("the ads stand-in never printed " + start + ": " + adsLog);
	}

	/** Lets every AsyncTask started so far finish, then runs what they posted to the main thread. */
	public static void finishBackgroundTasks() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		if (!done.await(30, TimeUnit.SECONDS))
			throw new AssertionError("background tasks still running");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device says it has OpenGL ES 2, as GPUImage asks before anything is built. */
	public static void deviceGles2() {
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(manager).setDeviceConfigurationInfo(info);
	}

	/** Writes a real JPEG of that size. */
	public static File jpeg(String name, int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}
}
