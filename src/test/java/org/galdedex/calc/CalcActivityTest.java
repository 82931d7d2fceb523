/*
 * Taps the calculator's keys and reads the result and display views. Each test gets a new activity
 * that setup has created and resumed, and performClick runs each listener at once on the main
 * thread. It covers number entry, precedence, errors, sign, radix, memory and page flings. It also
 * covers key sounds, settings, the about page and the SDK menu items. The exit path is checked to
 * finish the activity and start MainService.
 */
package org.galdedex.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.ad.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CalcActivityTest {

	private final ActivityController<CalcActivity> controller = Robolectric.buildActivity(CalcActivity.class);
	/**
	 * JUnit makes a new instance for each test, so no state from the keys carries over between
	 * tests.
	 */
	private final CalcActivity activity = controller.setup().get();

	private void tap(int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	private String result() {
		return ((TextView) activity.findViewById(R.id.result)).getText().toString();
	}

	private String display() {
		return ((TextView) activity.findViewById(R.id.display)).getText().toString();
	}

	private int resultColour() {
		return ((TextView) activity.findViewById(R.id.result)).getCurrentTextColor();
	}

	@Test
	public void launchShowsZeroInDecimalWithHexKeysGreyed() {
		assertEquals("0", result());
		assertEquals("", display());
		assertTrue(((RadioButton) activity.findViewById(R.id.radiodec)).isChecked());
		assertFalse(activity.findViewById(R.id.keya).isClickable());
		assertTrue(activity.findViewById(R.id.key9).isClickable());
		// Style 0 is the default, so the result uses fg1.
		assertEquals(activity.getColor(R.color.fg1), resultColour());
		// A greyed key is expected to take bg1 as its text colour.
		assertEquals(activity.getColor(R.color.bg1), ((TextView) activity.findViewById(R.id.keyf)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeKeysAreHighEnoughToRead() {
		ViewFlipper flipper = activity.findViewById(R.id.flipper);
		for (int page = 0; page < 2; page++) {
			flipper.setDisplayedChild(page);
			// Idling the main looper lays out the page just shown before key heights are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertKeysReadable(activity.findViewById(R.id.layoutbg));
		}
		tap(R.id.key7, R.id.keymul, R.id.key6, R.id.keyeql);
		// 7 × 6 = 42, and a result after = is shown with the ＝ prefix.
		assertEquals("＝42", result());
	}

	private static void assertKeysReadable(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertKeysReadable(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof Button && view.isShown()) {
			Button key = (Button) view;
			// For example, a key with 20 px text must be at least 30 px high.
			assertTrue(key.getText() + ": " + key.getHeight() + " px", key.getHeight() >= 1.5f * key.getTextSize());
		}
	}

	@Test
	public void digitsAppendWithoutLeadingZeroUpToTheLimit() {
		tap(R.id.key0, R.id.key0);
		// A second 0 does not join a leading 0.
		assertEquals("0", result());
		tap(R.id.key1, R.id.key2);
		assertEquals("12", result());
		for (int i = 0; i < 20; i++) {
			tap(R.id.key9);
		}
		// Only 18 of the 20 nines are kept, which stops entry at 20 characters.
		assertEquals("12999999999999999999", result());
	}

	@Test
	public void arithmeticFollowsPrecedenceAndParentheses() {
		tap(R.id.key1, R.id.key2, R.id.keyinc, R.id.key3, R.id.keyeql);
		assertEquals("＝15", result());
		// The display keeps the line as typed, while the result shows its value.
		assertEquals("12＋3", display());
		tap(R.id.keyclear, R.id.key2, R.id.keyinc, R.id.key3, R.id.keymul, R.id.key4, R.id.keyeql);
		// 2 ＋ 3 × 4 = 14, so the product comes first.
		assertEquals("＝14", result());
		tap(R.id.keyclear, R.id.keyopstart, R.id.key2, R.id.keyinc, R.id.key3, R.id.keyopstop, R.id.keymul, R.id.key4, R.id.keyeql);
		assertEquals("＝20", result());
		tap(R.id.keyclear, R.id.key1, R.id.keydev, R.id.key3, R.id.keyeql);
		// Decimal division keeps 20 significant digits with half-up rounding, giving twenty 3s.
		assertEquals("＝0.33333333333333333333", result());
		tap(R.id.keyclear, R.id.key7, R.id.keyeql);
		// A line that is a single number gets no ＝ prefix.
		assertEquals("7", result());
	}

	@Test
	public void divisionByZeroLocksKeysUntilClear() {
		tap(R.id.key5, R.id.keydev, R.id.key0, R.id.keyeql);
		assertEquals("ERROR", result());
		tap(R.id.key1, R.id.keyinc, R.id.keybackspace);
		// After an error, digits, operators and backspace change nothing until clear.
		assertEquals("ERROR", result());
		tap(R.id.keyclear, R.id.key1);
		assertEquals("1", result());
		// Memory store evaluates the line, so 1 ÷ 0 ends in ERROR here too.
		tap(R.id.keydev, R.id.key0, R.id.keyms);
		assertEquals("ERROR", result());
	}

	@Test
	public void pointAndSign() {
		tap(R.id.key1, R.id.keyspot, R.id.key5, R.id.keymul, R.id.key2, R.id.keyeql);
		// 1.5 × 2 shows "3" without ".0", because trailing zeros are stripped.
		assertEquals("＝3", result());
		tap(R.id.keyclear, R.id.key5, R.id.keysign);
		assertEquals("(﹣5)", result());
		tap(R.id.keysign);
		assertEquals("5", result());
		tap(R.id.keysign, R.id.keyinc, R.id.key3, R.id.keyeql);
		// ﹣5 ＋ 3 = ﹣2, shown with the same small minus.
		assertEquals("＝﹣2", result());
		tap(R.id.keyclear, R.id.keyspot);
		// A point on an empty line becomes "0.".
		assertEquals("0.", result());
	}

	@Test
	public void clearAndBackspace() {
		tap(R.id.key1, R.id.key2, R.id.key3, R.id.keybackspace);
		assertEquals("12", result());
		// Backspace right after an operator removes only the operator.
		tap(R.id.keyinc, R.id.keybackspace);
		assertEquals("12", result());
		tap(R.id.keyinc, R.id.key4, R.id.keyeql, R.id.keyclear);
		assertEquals("0", result());
		assertEquals("", display());
	}

	@Test
	public void radixConvertsTheResultAndGreysKeys() {
		tap(R.id.key2, R.id.key5, R.id.key5, R.id.keyeql, R.id.radiohex);
		// 255 in hex is FF; A–F become usable, while point and sign are greyed.
		assertEquals("FF", result());
		assertTrue(activity.findViewById(R.id.keya).isClickable());
		assertFalse(activity.findViewById(R.id.keyspot).isClickable());
		assertFalse(activity.findViewById(R.id.keysign).isClickable());
		tap(R.id.radiobin);
		// 255 in binary is 11111111, and key 2 is greyed; in octal it is 377, and 8 is greyed.
		assertEquals("11111111", result());
		assertFalse(activity.findViewById(R.id.key2).isClickable());
		tap(R.id.radiooct);
		assertEquals("377", result());
		assertFalse(activity.findViewById(R.id.key8).isClickable());
		tap(R.id.radiodec);
		assertEquals("255", result());
		tap(R.id.radiohex, R.id.keyclear, R.id.keya, R.id.keyinc, R.id.key5, R.id.keyeql);
		// A ＋ 5 = 15, shown in hex as F.
		assertEquals("＝F", result());
		tap(R.id.keyclear, R.id.keyopstart, R.id.key2, R.id.keyinc, R.id.key3, R.id.keyopstop, R.id.keymul, R.id.key4, R.id.radiodec);
		// The line still being typed, (2＋3)×4 in hex, is 0x14; switching to decimal shows its
		// value as 20.
		assertEquals("20", result());
	}

	@Test
	public void radixAfterErrorShowsZeroAndUnlocks() {
		tap(R.id.key5, R.id.keydev, R.id.key0, R.id.keyeql, R.id.radiohex);
		// After an error, switching radix shows 0 and the keys work again.
		assertEquals("0", result());
		tap(R.id.keya);
		assertEquals("A", result());
		tap(R.id.keydev, R.id.key0, R.id.radiodec);
		// A ÷ 0 in hex also divides by zero, so switching back to decimal gives 0.
		assertEquals("0", result());
	}

	@Test
	public void memoryKeys() {
		tap(R.id.key1, R.id.key5, R.id.keyms);
		assertEquals("M", ((TextView) activity.findViewById(R.id.m_flag)).getText().toString());
		tap(R.id.keyclear, R.id.keymr);
		assertEquals("15", result());
		tap(R.id.keyclear, R.id.key5, R.id.keymadd, R.id.keyclear, R.id.keymr);
		// 15 stored, plus 5 gives 20; minus 8 gives 12.
		assertEquals("20", result());
		tap(R.id.keyclear, R.id.key8, R.id.keymdec, R.id.keyclear, R.id.keymr);
		assertEquals("12", result());
		tap(R.id.keymc);
		assertEquals("", ((TextView) activity.findViewById(R.id.m_flag)).getText().toString());
	}

	@Test
	public void memoryKeysTakeTheValueOfALineStillBeingTyped() {
		tap(R.id.key1, R.id.key2, R.id.keyinc, R.id.keyms, R.id.keyclear, R.id.keymr);
		// A trailing ＋ is left out, so 12 is stored.
		assertEquals("12", result());
		tap(R.id.keyclear, R.id.keyopstart, R.id.key3, R.id.keyinc, R.id.key4, R.id.keymadd, R.id.keyclear, R.id.keymr);
		// The unclosed "(3＋4" counts as 7, so 12 ＋ 7 = 19.
		assertEquals("19", result());
		tap(R.id.keyclear, R.id.key1, R.id.key2, R.id.keyinc, R.id.key3, R.id.keyms, R.id.keyeql);
		// Storing does not end the line, so = still gives 12 ＋ 3 = 15.
		assertEquals("＝15", result());
	}

	/** Touches the window along the row of the given key, from x to x, the way a finger does. */
	private void swipe(int keyId, float fromX, float toX) {
		int[] at = new int[2];
		View key = activity.findViewById(keyId);
		key.getLocationInWindow(at);
		float y = at[1] + key.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		// The touches go to the decor view, so the activity's gesture handling sees them as it
		// would a real finger.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, y, 0));
		// One second of idle lets the page change and its animation run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void flingTurnsPages() {
		ViewFlipper flipper = activity.findViewById(R.id.flipper);
		// A right-to-left swipe moves on to page 1 and sets an animation.
		swipe(R.id.key8, 300, 20);
		assertEquals(1, flipper.getDisplayedChild());
		assertNotNull(flipper.getInAnimation());
		swipe(R.id.keyint, 20, 300);
		assertEquals(0, flipper.getDisplayedChild());
		// The fling does not count as a key press, so the result stays 0.
		assertEquals("0", result());
		View key8 = activity.findViewById(R.id.key8);
		int[] at = new int[2];
		key8.getLocationInWindow(at);
		swipe(R.id.key8, at[0] + key8.getWidth() / 2f, at[0] + key8.getWidth() / 2f);
		// A swipe of zero length on key 8 acts as a tap, and the page stays the same.
		assertEquals("8", result());
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void keySoundsFollowTheSetting() {
		tap(R.id.key1, R.id.keyclear);
		assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.dtmfpound));
		// Key 1 is expected to play dtmfpound and clear to play dtmfstar.
		assertTrue(shadowOf(activity.sp).wasResourcePlayed(R.raw.dtmfstar));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("press_sound", false).commit();
		// The setting is read when an activity is created, so a new one is built after it changes.
		CalcActivity silent = Robolectric.buildActivity(CalcActivity.class).setup().get();
		silent.findViewById(R.id.key1).performClick();
		silent.findViewById(R.id.keyclear).performClick();
		assertFalse(shadowOf(silent.sp).wasResourcePlayed(R.raw.dtmfpound));
		assertFalse(shadowOf(silent.sp).wasResourcePlayed(R.raw.dtmfstar));
	}

	@Test
	public void settingsChangeColoursAndSoundOnReturn() {
		shadowOf(activity).clickMenuItem(R.id.item_set);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		MyPreferenceActivity settings = Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
		ListPreference style = (ListPreference) settings.findPreference("color_style");
		assertEquals(3, style.getEntries().length);
		style.setValue("2");
		((CheckBoxPreference) settings.findPreference("press_sound")).setChecked(false);
		settings.finish();
		// Even a cancelled result makes the activity read the settings again.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Style "2" maps to fg3.
		assertEquals(activity.getColor(R.color.fg3), resultColour());
		assertNotEquals(activity.getColor(R.color.fg1), resultColour());
		tap(R.id.key1);
		assertFalse(shadowOf(activity.sp).wasResourcePlayed(R.raw.dtmfpound));
	}

	@Test
	public void aboutOpensAndItsReturnButtonCloses() {
		shadowOf(activity).clickMenuItem(R.id.item_about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(about.getString(R.string.about_title), ((TextView) about.findViewById(R.id.about_title)).getText().toString());
		about.findViewById(R.id.ret).performClick();
		// The return button finishes the about activity.
		assertTrue(about.isFinishing());
	}

	@Test
	public void offersFeedbackAndUpdateReachTheAdSdk() {
		shadowOf(activity).clickMenuItem(R.id.item_commend);
		// Each menu item is expected to show a toast that starts with its own word.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Offers"));
		shadowOf(activity).clickMenuItem(R.id.item_feedback);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Feedback"));
		shadowOf(activity).clickMenuItem(R.id.item_update);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Update"));
	}

	@Test
	public void exitFinishesAndStartsThePushService() {
		shadowOf(activity).clickMenuItem(R.id.item_exit);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// The service start is read after destroy, the same order SdkExample relies on.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
	}
}
