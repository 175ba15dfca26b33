/*
 * Plain activity that only shows the sport selection layout.
 */
package hram.livetv.activity;

import android.app.Activity;
import android.os.Bundle;

import hram.livetv.R;

public class SportChecker extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_sport);
	}
}
