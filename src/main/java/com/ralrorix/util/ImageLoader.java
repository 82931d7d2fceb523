/*
 * Loads bitmaps from the app's assets, caches them by name for the life of the process, and wraps
 * them in drawables scaled to the screen density.
 */
package com.ralrorix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	/**
	 * Entries are never removed, and a failed load is not cached, so a missing asset is tried
	 * again on every call.
	 */
	private static Map cache = new HashMap();
	
	private static int density;
	
	public static Bitmap loadAsset(Context context, String name) {
		Bitmap bitmap = null;
		if (cache.containsKey(name)) {
			bitmap = (Bitmap) cache.get(name);
		} else {
			try {
				InputStream is = context.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				cache.put(name, bitmap);
			} catch (IOException e) {
				// On an I/O failure a blank 50x50 RGB_565 bitmap is returned in place of the
				// asset.
				bitmap = Bitmap.createBitmap(50, 50, Config.RGB_565);
			}
		}
		return bitmap;
	}
	
	public static Drawable toDrawable(Context context, Bitmap bmp) {
		// The density is read once from the default display and reused by every later call.
		if (density == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			density = dm.densityDpi;
		}
		
		BitmapDrawable drawable = new BitmapDrawable(bmp);
		// The target density is density squared over DENSITY_HIGH (240): 480 dpi gives scale 2 and
		// target 960, 240 dpi keeps 240, and 160 dpi gives 106.
		float scale = (density * 1.0f / DisplayMetrics.DENSITY_HIGH);
		drawable.setTargetDensity((int) (density * scale));
		return drawable;
	}
	
	public static Drawable loadDrawable(Context context, String name) {
		Bitmap bitmap = loadAsset(context, name);
		return toDrawable(context, bitmap);
	}
	
}
