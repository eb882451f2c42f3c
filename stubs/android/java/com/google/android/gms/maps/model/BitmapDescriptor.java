/*
 * Stand-in for Google Maps' BitmapDescriptor: names a marker icon, a drawable or an asset.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptor {
	final int resourceId;
	final String assetPath;

	BitmapDescriptor(int resourceId, String assetPath) {
		this.resourceId = resourceId;
		this.assetPath = assetPath;
	}

	/** The icon as a drawable; an asset that can't be read gives null. */
	public Drawable load(Context context) {
		if (assetPath == null) {
			return context.getResources().getDrawable(resourceId, context.getTheme());
		}
		try (InputStream in = context.getAssets().open(assetPath)) {
			return Drawable.createFromStream(in, assetPath);
		} catch (IOException e) {
			return null;
		}
	}
}
