package de.pelrovik.android.ultimatebattery;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does (MApp, then the launcher activity) on a phone whose battery
 * reports 76 %, 28.7 °C, 4.123 V, unplugged, and prints the screen it lands on. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Host host = new Host();
		host.battery(76, 287, 4123, 0);
		Activity screen = host.launch();
		Host.idle();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		System.out.print(Host.screenText(screen.getWindow().getDecorView()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog over it:");
			System.out.print(Host.screenText(dialog.getWindow().getDecorView()));
		}
	}
}
