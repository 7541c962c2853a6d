package com.valmelix.transformer.wrapper;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.net.Uri;

/**
 * The wrapper's download manager, handed out for Context.DOWNLOAD_SERVICE: the downloads of the
 * package it was made for, over that package's content resolver.
 */
public class FPDownloadManager {

	/**
	 * Both are set once by the constructor and never change.
	 */
	private final ContentResolver resolver;
	private final String packageName;

	public FPDownloadManager(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	/** A query for downloads (the framework's, named for FPReflect's table). */
	public static class Query extends DownloadManager.Query {
	}

	/** A download to start (the framework's, named for FPReflect's table). */
	public static class Request extends DownloadManager.Request {
		public Request(Uri uri) {
			// The Uri is passed on unchanged; the framework's Request throws
			// IllegalArgumentException for a scheme other than http or https.
			super(uri);
		}
	}
}
