package com.galbenia.android.net;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.galbenia.android.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image URL into a Drawable on a background thread. The responder hears of the start,
 * the result and a failure or cancel on the UI thread.
 */
public class LoadImageAsyncTask extends AsyncTask<URL, Void, Drawable> {

	protected LoadImageAsyncTaskResponder responder;

	public LoadImageAsyncTask(LoadImageAsyncTaskResponder responder) {
		this.responder = responder;
	}

	@Override
	protected void onPreExecute() {
		responder.imageLoading();
	}

	/**
	 * Gives null when the URL cannot be read or its content is not an image.
	 */
	@Override
	protected Drawable doInBackground(URL... urls) {
		URL url = urls[0];
		InputStream inputStream = null;
		try {
			inputStream = url.openStream();
			return Drawable.createFromStream(inputStream, url.toString());
		} catch (IOException e) {
			LogUtil.error(e, false);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Ignored.
				}
			}
		}
	}

	/**
	 * A null drawable counts as a failed load, so the responder hears imageLoadCancelled.
	 */
	@Override
	protected void onPostExecute(Drawable result) {
		if (result != null) {
			responder.imageLoaded(result);
		} else {
			responder.imageLoadCancelled();
		}
	}

	@Override
	protected void onCancelled() {
		responder.imageLoadCancelled();
	}

	public interface LoadImageAsyncTaskResponder {
		public void imageLoadCancelled();

		public void imageLoaded(Drawable image);

		public void imageLoading();
	}
}
