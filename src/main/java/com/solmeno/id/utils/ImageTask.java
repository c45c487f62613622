package com.solmeno.id.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture off the main thread, decodes it scaled down to about the requested size,
 * keeps it in LruImageCache under the URL it was given and shows it; on failure it shows the
 * default picture.
 */
public class ImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private int reqWidth;
	private int reqHeight;
	private int defaultResId;

	public ImageTask(ImageView imageView, int reqWidth, int reqHeight, int defaultResId) {
		this.imageView = imageView;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.defaultResId = defaultResId;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			Bitmap bitmap = BitmapUtils.getBitmapFile(out.toByteArray(), reqWidth, reqHeight);
			if (bitmap != null) {
				LruImageCache.instance().putBitmap(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultResId);
		}
	}
}
