/*
 * Extends RemoteViews so the package-name constructor first passes the name through
 * AliasRegistry.encodeAuthority; the Parcel constructor passes through unchanged.
 */
package com.valmelix.transformer.wrapper;

import android.os.Parcel;
import android.widget.RemoteViews;

import com.valmelix.AliasRegistry;

public class FPRemoteViews extends RemoteViews {

	public FPRemoteViews(Parcel parcel){
		super(parcel);
	}
	
	public FPRemoteViews(String packageName, int layoutId){
		super(AliasRegistry.encodeAuthority(packageName), layoutId);		
	}
	
}
