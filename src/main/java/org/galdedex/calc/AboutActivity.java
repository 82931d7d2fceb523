/*
 * Shows the about layout; its return button finishes the activity, going back to the screen that
 * opened it.
 */
package org.galdedex.calc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class AboutActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.ret).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();//返回
			}
		});
	}
}
