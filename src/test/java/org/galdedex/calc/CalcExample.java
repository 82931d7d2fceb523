/*
 * Drives the real CalcActivity under Robolectric from a list of key words. Each word is looked up
 * in WORDS, the view at the matching position in IDS is clicked, and both display lines are
 * printed. At the end the decor view is drawn into a bitmap and written out as a PNG. Qualifiers
 * take effect only because they are set before the activity is built.
 */
package org.galdedex.calc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Starts the calculator as its host does and taps the keys given in -Dkeys, printing both display
 * lines after each tap and saving the screen to target/calc.png. Not a test: run it by name,
 *   mvn -q test -Dtest=CalcExample -Dkeys="1 2 + 3 ="
 * -Dqualifiers=land sets Robolectric's resource qualifiers first, to start it in landscape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcExample {

	/**
	 * Parallel to IDS: the word at position i clicks the view at IDS[i], so "+" at index 16 clicks
	 * R.id.keyinc, and reordering one array without the other mislabels keys.
	 */
	private static final String[] WORDS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",
			"+", "-", "*", "/", "=", "clear", "back", ".", "+-", "(", ")", "MS", "MR", "M+", "M-", "MC", "Hex", "Dec", "Oct", "Bin"};
	private static final int[] IDS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
			R.id.key8, R.id.key9, R.id.keya, R.id.keyb, R.id.keyc, R.id.keyd, R.id.keye, R.id.keyf,
			R.id.keyinc, R.id.keydec, R.id.keymul, R.id.keydev, R.id.keyeql, R.id.keyclear, R.id.keybackspace, R.id.keyspot,
			R.id.keysign, R.id.keyopstart, R.id.keyopstop, R.id.keyms, R.id.keymr, R.id.keymadd, R.id.keymdec, R.id.keymc,
			R.id.radiohex, R.id.radiodec, R.id.radiooct, R.id.radiobin};

	@Test
	public void run() throws Exception {
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		// setup() creates, starts and resumes the activity, so its views exist and are laid out
		// before any click.
		CalcActivity activity = Robolectric.buildActivity(CalcActivity.class).setup().get();
		TextView display = activity.findViewById(R.id.display);
		TextView result = activity.findViewById(R.id.result);
		// With no -Dkeys, the empty default splits into one empty word, which is reported as an
		// unknown key.
		for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
			int i = Arrays.asList(WORDS).indexOf(key);
			if (i < 0) {
				System.out.println(key + ": no such key; keys are " + String.join(" ", WORDS));
				continue;
			}
			activity.findViewById(IDS[i]).performClick();
			System.out.println(String.format("%-5s display: %-24s result: %s", key, display.getText(), result.getText()));
		}
		View screen = activity.getWindow().getDecorView();
		// Settles any pending drawable transitions so the picture shows the final key states.
		screen.jumpDrawablesToCurrentState();
		// The bitmap takes the decor view's laid-out size, and native graphics mode lets draw()
		// render real pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/calc.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/calc.png");
	}
}
