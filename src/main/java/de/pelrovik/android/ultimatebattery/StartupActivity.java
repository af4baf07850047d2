/*
 * Start screen that, on every resume, loads preferences from file, broadcasts WidgetLayoutChanged,
 * applies the stored language, opens OverviewActivity and finishes itself.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartupActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.start_layout);
	}
	
	private final void startApp() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("WidgetLayoutChanged");
		
		this.sendBroadcast(broadcastIntent);
		
		((MApp) this.getApplication()).switchLanguage(PrefHandler3.getPref_language());
				
		final Intent i = new Intent(this, OverviewActivity.class);
		this.startActivity(i);
		// finish is wrapped so that a failure only prints a stack trace, after OverviewActivity
		// has already been started.
		try {
			this.finish();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.i("Startup","OnResume");
		// Preferences are loaded before startApp because it reads the language preference.
		MApp.PREFHANDLER.loadPrefsfromFile(this.getApplicationContext(), false);
		this.startApp();
		super.onResume();
	}
}
