/*
 * Shows the settings screen from the preference XML, and offers static readers that other screens
 * use to read the same default preferences.
 */
package org.galdedex.calc;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/*
 * 设置：按键声音开关和颜色风格（0、1、2）。
 * Settings: key sound on/off and the colour style (0, 1 or 2).
 */
public class MyPreferenceActivity extends PreferenceActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}

	public static boolean playSound(Context context) {
		// Sound stays on until the checkbox is first changed.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("press_sound", true);
	}

	public static int getColor(Context context) {
		// The list keeps its value as a string: unset reads as "0", and a non-number throws
		// NumberFormatException.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("color_style", "0"));
	}
}
