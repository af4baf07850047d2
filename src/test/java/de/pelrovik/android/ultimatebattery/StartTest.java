/*
 * Checks how the app starts. Creating the application object alone is expected to set up the
 * static handlers, write config.xml with default language 1 and the current version, and ask
 * MNotify3 for updateAll. Launching then goes through StartupActivity, which finishes, broadcasts
 * WidgetLayoutChanged and opens OverviewActivity showing the battery level.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import de.pelrovik.android.ultimatebattery.notify.MNotify3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Host host = new Host();

	@After
	public void newProcess() {
		Host.newProcess();
	}

	@Test
	public void launcherLoadsSettingsAndOpensTheOverview() throws Exception {
		assertNotNull(MApp.PREFHANDLER);
		assertNotNull(MApp.BATTDATAHANDLER);
		assertNotNull(MApp.MCHART);
		// peek leaves the request in place. It is the first service started, made before any
		// activity runs.
		Intent asked = shadowOf(host.app).peekNextStartedService();
		assertEquals(MNotify3.class.getName(), asked.getComponent().getClassName());
		assertEquals("updateAll", asked.getStringExtra(MNotify3.UPDATEBATTERYEXTRA));

		File config = new File(host.app.getFilesDir(), "config.xml");
		assertTrue(config.exists());
		String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<language>1</language>") && xml.contains("<version>100842</version>"));

		// The battery is reported before launching, so the overview has a level (50 %) to show.
		host.battery(50, 300, 4000, 0);
		Activity startup = host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).get();
		assertTrue(startup instanceof StartupActivity);
		assertTrue(startup.isFinishing());
		boolean widgetsTold = false;
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			// Or-assigning keeps any earlier match, so the order of the broadcasts does not
			// matter.
			widgetsTold |= "WidgetLayoutChanged".equals(sent.getAction());
		}
		assertTrue(widgetsTold);
		Activity overview = host.follow(startup);
		assertTrue(overview instanceof OverviewActivity);
		assertTrue(Host.screenText(overview.getWindow().getDecorView()), Host.screenText(overview.getWindow().getDecorView()).contains("Text_Level_Value: 50 %"));
	}
}
