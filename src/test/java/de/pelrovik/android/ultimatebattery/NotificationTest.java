/*
 * Checks the ongoing battery notification that the MNotify3 service posts. Before each test a 60 %
 * broadcast is sent, and Host runs the services the app starts in response, so a notification is
 * already posted. posted fetches it by its ID, text inflates its RemoteViews into real views to
 * read strings and colours, and command sends MNotify3 a string extra and runs the request. The
 * tests change preferences, send more readings, screen and boot broadcasts, and check the texts,
 * the icon resource, the icon level and the centre colour of the icon. The After method resets the
 * static fields.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.pelrovik.android.ultimatebattery.notify.MNotify3;
import de.pelrovik.android.ultimatebattery.receivers.AutostartReceiver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Host host = new Host();

	@Before
	public void startService() {
		host.battery(60, 287, 4123, 0);
	}

	@After
	public void newProcess() {
		Host.newProcess();
	}

	private Notification posted() {
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(MNotify3.Notification_ID);
	}

	private TextView text(Notification note, int id) {
		// The RemoteViews only become readable TextViews after apply inflates them into a parent.
		View view = note.contentView.apply(host.app, new FrameLayout(host.app));
		return (TextView) view.findViewById(id);
	}

	private void command(String message) {
		host.app.startService(new Intent(host.app, MNotify3.class).putExtra(MNotify3.UPDATEBATTERYEXTRA, message));
		// The start request is only queued until runServices delivers it to the service.
		host.runServices();
	}

	private int iconColor(Notification note) {
		LevelListDrawable icon = (LevelListDrawable) host.app.getResources().getDrawable(note.icon);
		// The notification's icon level selects which frame of the level list becomes current.
		icon.setLevel(note.iconLevel);
		Bitmap bitmap = ((BitmapDrawable) icon.getCurrent()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void postsLevelTemperatureVoltageAndEtaInTheChosenColourAndIconSet() {
		Notification note = posted();
		assertNotNull(note);
		assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("60%", text(note, R.id.Text_notify_value_level).getText().toString());
		assertEquals("28.7°C", text(note, R.id.Text_noti_Temperatur_value).getText().toString());
		assertEquals("4.123 V", text(note, R.id.Text_noti_Voltage_value).getText().toString());
		// With a single reading there is no rate yet, so the ETA shows "-".
		assertEquals("-", text(note, R.id.Text_noti_ETA_value).getText().toString());
		assertEquals(Color.GREEN, text(note, R.id.Text_noti_Temperatur_value).getCurrentTextColor());
		assertEquals(R.anim.notify_icon_7_gradiant, note.icon);
		assertEquals(60, note.iconLevel);
		assertEquals(Color.rgb(255, 140, 0), iconColor(note));

		// A minute passes before the next reading. A drop of one percent per minute then gives
		// "Eta: 00h 59m" at 59 %.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		PrefHandler3.setPref_temperature(1);
		host.battery(59, 300, 4100, 0);
		note = posted();
		assertEquals("59%", text(note, R.id.Text_notify_value_level).getText().toString());
		// 300 tenths is 30.0 °C, and 30 * 9 / 5 + 32 = 86.0 °F.
		assertEquals("86.0°F", text(note, R.id.Text_noti_Temperatur_value).getText().toString());
		assertEquals("Eta: 00h 59m", text(note, R.id.Text_noti_ETA_value).getText().toString());
		assertEquals(59, note.iconLevel);

		PrefHandler3.setPref_notifyicontextcolor(Color.RED);
		command("updateColor");
		note = posted();
		assertEquals(Color.RED, text(note, R.id.Text_noti_Voltage_value).getCurrentTextColor());
		// 4100 mV is expected as "4.1 V", while 4123 mV showed as "4.123 V".
		assertEquals("4.1 V", text(note, R.id.Text_noti_Voltage_value).getText().toString());

		// Icon set 10 is expected to switch to the green digital resource, while keeping the red
		// text colour and the level text.
		PrefHandler3.setPref_notifyicon(10);
		command("updateIconset");
		note = posted();
		assertEquals(R.anim.notify_icon_2_green_digital, note.icon);
		assertEquals(Color.GREEN, iconColor(note));
		assertEquals("59%", text(note, R.id.Text_notify_value_level).getText().toString());
		assertEquals(Color.RED, text(note, R.id.Text_notify_value_level).getCurrentTextColor());
	}

	@Test
	public void switchedOffTheNotificationIsGone() {
		// With the notification switched off, none is posted, not even after a new reading.
		PrefHandler3.setPref_showNotify(false);
		host.app.startService(new Intent(host.app, MNotify3.class));
		host.runServices();
		assertNull(posted());
		host.battery(58, 287, 4100, 0);
		assertNull(posted());
	}

	@Test
	public void withTheScreenOffAndThatOptionItWaitsForTheScreen() {
		// With the screen-update option on and the screen off, the readings 58 and 57 leave the
		// text at 60 %.
		PrefHandler3.setPref_updateScreen(true);
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.battery(58, 287, 4100, 0);
		host.battery(57, 287, 4100, 0);
		assertEquals("60%", text(posted(), R.id.Text_notify_value_level).getText().toString());

		// Once the screen is on again, the latest reading, 57, must show in both the text and the
		// icon level.
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.runServices();
		assertEquals("57%", text(posted(), R.id.Text_notify_value_level).getText().toString());
		assertEquals(57, posted().iconLevel);
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutostartOn() {
		ComponentName receiver = new ComponentName(host.app, AutostartReceiver.class);
		PackageManager pm = host.app.getPackageManager();
		// The boot broadcast must start MNotify3 with the "updateAll" extra.
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		Intent started = shadowOf(host.app).getNextStartedService();
		assertEquals(MNotify3.class.getName(), started.getComponent().getClassName());
		assertEquals("updateAll", started.getStringExtra(MNotify3.UPDATEBATTERYEXTRA));

		// Turning autostart off must disable the receiver component. Calling onReceive directly,
		// past that state, must still start no service.
		PrefHandler3.setPref_autostart(false, host.app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
		new AutostartReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(host.app).getNextStartedService());
		PrefHandler3.setPref_autostart(true, host.app);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
	}
}
