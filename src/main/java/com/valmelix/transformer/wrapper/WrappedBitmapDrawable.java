/*
 * Subclasses BitmapDrawable and passes most constructors straight to the matching superclass
 * constructor. The two that take a file path instead open an FPFileInputStream on the path and
 * hand that stream to the InputStream overload.
 */
package com.valmelix.transformer.wrapper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 
 * Clones BitmapDrawable with the exception that the String
 * constructors read the file through FPFileInputStream.
 * 
 */
public class WrappedBitmapDrawable extends BitmapDrawable {
	
	public WrappedBitmapDrawable() {
		super();
	}
	
	public WrappedBitmapDrawable(Resources res) {
		super(res);
	}
	
	public WrappedBitmapDrawable(Bitmap bitmap) {
		super(bitmap);		
	}

	public WrappedBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);		
	}
		
	/**
	 * A FileNotFoundException here comes from opening the FPFileInputStream, before any bitmap
	 * decoding starts.
	 */
	public WrappedBitmapDrawable(String filepath) throws FileNotFoundException {
		super(new FPFileInputStream(filepath));		
	}

	public WrappedBitmapDrawable(Resources res, String filepath) throws FileNotFoundException {
		super(res, new FPFileInputStream(filepath));		
	}
	
	public WrappedBitmapDrawable(InputStream is) {
		super(is);
	}

	public WrappedBitmapDrawable(Resources res, InputStream is) {
		super(res, is);
	}			
	
}
