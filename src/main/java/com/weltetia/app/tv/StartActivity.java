/*
 * Records this activity with the application singleton on creation, opens MainActivity, and
 * records null in its place when finishing.
 */
package com.weltetia.app.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		toMyApplication(this);
		
		Intent intent = new Intent(this, MainActivity.class); 
		startActivity(intent);
	}
	
	public void finish() {
		// Replaces the reference passed in onCreate with null before the activity finishes.
		toMyApplication(null);
		super.finish();
	}
	
	private void toMyApplication(Activity activity) {
		MyApplication myApplication = MyApplication.getInstance();
		myApplication.setStartActivity(activity);
	}
}
