package com.ralvivan.blendapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts pictures on image views: an asset path is decoded at once, an http URL is fetched off the
 * main thread. Each picture is decoded at about the asked width and kept in a memory cache.
 */
public class LOADERCACHE {

	private static LOADERCACHE instance;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService fetcher = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private LOADERCACHE(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LOADERCACHE getInstance(Context context) {
		if (instance == null)
			instance = new LOADERCACHE(context);
		return instance;
	}

	public void DisplayImage(final String path, final ImageView view, final int size) {
		final String key = path + "@" + size;
		Bitmap cached = cache.get(key);
		// A recycled grid cell keeps only the picture it was last asked for.
		view.setTag(key);
		if (cached != null) {
			view.setImageBitmap(cached);
		} else if (!path.startsWith("http")) {
			try {
				show(key, decode(context.getAssets().open(path), size), view);
			} catch (IOException e) {
				Log.e("LOADERCACHE", "no asset " + path);
			}
		} else {
			view.setImageBitmap(null);
			fetcher.execute(new Runnable() {
				@Override
				public void run() {
					try {
						final Bitmap bitmap = decode(new URL(path).openStream(), size);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								show(key, bitmap, view);
							}
						});
					} catch (IOException e) {
						Log.e("LOADERCACHE", "can't fetch " + path);
					}
				}
			});
		}
	}

	private void show(String key, Bitmap bitmap, ImageView view) {
		if (bitmap == null)
			return;
		cache.put(key, bitmap);
		if (key.equals(view.getTag()))
			view.setImageBitmap(bitmap);
	}

	/** Decodes the stream, halving the picture while it stays at least size pixels wide. */
	private static Bitmap decode(InputStream in, int size) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		while (size > 0 && options.outWidth / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
