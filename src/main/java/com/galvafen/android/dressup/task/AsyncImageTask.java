/*
 * Loads Drawables from URLs with a cache keyed by URL: a hit returns at once, while a miss returns
 * null and fetches on a new thread. The fetched result goes to ImageCallback through a Handler on
 * the calling thread, so that thread needs a Looper.
 */
package com.galvafen.android.dressup.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageTask {

	private Map<String, Drawable> imageMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * 加载图像
	 * 
	 * @param imageUrl
	 *            请求图像地址
	 * @param callback
	 *            返回数据接口
	 * @return 返回Drawable，加载完成时调用ImageCallback
	 */
	public Drawable loadImage(final int id, final String imageUrl,
			final ImageCallback callback) {

		// A null cached entry, left by a failed fetch, is not a hit, so that URL is fetched again.
		if (imageMap.containsKey(imageUrl)) {
			Drawable drawable = imageMap.get(imageUrl);
			if (drawable != null) {
				return drawable;
			}
		}

		// Handler() binds to the caller's Looper, so imageLoaded runs on the thread that called
		// loadImage.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, id);
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Drawable drawable = loadImageByUrl(imageUrl);
				imageMap.put(imageUrl, drawable);
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	/**
	 * Returns null on any failure; the finally block still closes the stream after either return.
	 */
	public static Drawable loadImageByUrl(String imageUrl) {

		InputStream is = null;
		try {
			try {
				is = new URL(imageUrl).openStream();
				return Drawable.createFromStream(is, "src");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, int id);
	}
}
