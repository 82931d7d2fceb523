/*
 * STAND-IN, not the real SDK: the offers/ad SDK that CalcActivity calls can't be had here. This
 * plain replacement has only the members CalcActivity uses; each one shows a short Toast that says
 * what the real SDK would show in its place.
 */
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {

	private static AppConnect instance;

	private final Context context;

	private AppConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect(context);
		}
		return instance;
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "Offers wall (ad SDK stand-in)", Toast.LENGTH_SHORT).show();
	}

	public void showFeedback() {
		Toast.makeText(context, "Feedback form (ad SDK stand-in)", Toast.LENGTH_SHORT).show();
	}

	public void checkUpdate() {
		Toast.makeText(context, "Update check (ad SDK stand-in)", Toast.LENGTH_SHORT).show();
	}

	/** Releases the SDK; the next getInstance starts it again. */
	public void finalize() {
		instance = null;
	}
}
