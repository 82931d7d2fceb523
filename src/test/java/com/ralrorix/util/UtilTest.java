/*
 * Checks the util helpers: ImageLoader keeps asset bitmaps by name, gives an uncached 50×50 blank
 * bitmap when an asset is missing, and wraps the cached bitmap in its drawable; KeyedEncoder
 * writes each byte as % and a number.
 */
package com.ralrorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void assetBitmapIsCachedByName() {
		Bitmap logo = ImageLoader.loadAsset(context, "images/android-logo-mask.png");
		assertTrue(logo.getWidth() > 50);
		// A second load of the same name returns the same instance, not a new decode.
		assertSame(logo, ImageLoader.loadAsset(context, "images/android-logo-mask.png"));
		Drawable drawable = ImageLoader.loadDrawable(context, "images/android-logo-mask.png");
		// The drawable wraps the cached bitmap itself.
		assertSame(logo, ((BitmapDrawable) drawable).getBitmap());
	}

	@Test
	public void missingAssetGivesABlankBitmap() {
		Bitmap blank = ImageLoader.loadAsset(context, "no-such.png");
		assertEquals(50, blank.getWidth());
		assertEquals(50, blank.getHeight());
		// Blank bitmaps are not cached: each miss gives a new one.
		assertNotSame(blank, ImageLoader.loadAsset(context, "no-such.png"));
	}

	@Test
	public void keyedEncoderAddsTheKeyToEachByte() {
		// Neighbouring letters give neighbouring numbers, since each byte is written as % followed
		// by the decimal sum of the byte and the key.
		assertEquals("%216%217", KeyedEncoder.encode("ab"));
	}
}
