package org.galdedex.calc;

/*
 * CalcActivity only declares a field of this type; the settings are read through
 * MyPreferenceActivity.
 */
public class SharedPreferencesHelper {
}
