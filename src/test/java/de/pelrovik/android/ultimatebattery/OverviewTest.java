/*
 * Checks the overview screen, which the launcher opens. Before each test a 76 %, 28.7 °C, 4.123 V
 * broadcast with AC power is sent, and then the app is launched. The tests read TextViews and
 * their colours by id and sample the level-fill bitmap. They also advance the main looper clock,
 * inspect the what's-new dialog and record the activities that the buttons start. The After method
 * resets static fields so that the next test starts like a new process.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
	private final Host host = new Host();
	private Activity overview;

	@Before
	public void launch() {
		host.battery(76, 287, 4123, BatteryManager.BATTERY_PLUGGED_AC);
		overview = host.launch();
	}

	@After
	public void newProcess() {
		Host.newProcess();
	}

	private String text(int id) {
		return ((TextView) overview.findViewById(id)).getText().toString();
	}

	private int color(int id) {
		return ((TextView) overview.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void showsTheReadingThatEachBroadcastBrings() {
		assertEquals("Li-ion", text(R.id.Text_Typ_Value));
		// The temperature of 287 tenths is expected as whole degrees, "28 °C", so 28.7 is cut
		// rather than rounded.
		assertEquals("28 °C", text(R.id.Text_Temperature_Value));
		assertEquals("76 %", text(R.id.Text_Level_Value));
		assertEquals("4.123 V", text(R.id.Text_Voltage_Value));
		assertEquals("charging", text(R.id.Text_LastLoad_value));
		int active = overview.getResources().getColor(R.color.color_active);
		int inactive = overview.getResources().getColor(R.color.theme_green_inactiveText2);
		// The active power source's symbol uses color_active, and the other symbols use the
		// inactive green.
		assertEquals(active, color(R.id.TextView_symb_AC));
		assertEquals(inactive, color(R.id.TextView_symb_Battery));

		host.battery(76, 287, 4123, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals(active, color(R.id.TextView_symb_USB));
		assertEquals(inactive, color(R.id.TextView_symb_AC));

		PrefHandler3.setPref_temperature(1);
		host.battery(75, 287, 950, 0);
		// 28.7 °C is 83.66 °F, which shows as "83 °F" by the same cutting.
		assertEquals("83 °F", text(R.id.Text_Temperature_Value));
		// A reading of 950 is expected to show as "9.50 V".
		assertEquals("9.50 V", text(R.id.Text_Voltage_Value));
		assertEquals(active, color(R.id.TextView_symb_Battery));
		assertEquals(inactive, color(R.id.TextView_symb_USB));
		// Unplugging from USB records the last charge as date and time, the level and the source.
		assertTrue(text(R.id.Text_LastLoad_value), text(R.id.Text_LastLoad_value).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d, 75%, USB"));
	}

	@Test
	public void drawsTheLevelFillAndTicksEverySecond() {
		// One second of clock time lets the per-second tick draw the fill. It must be transparent
		// near the top and green rgb(61,193,0) on the bottom row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Bitmap fill = ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.Overview_ImageView_BatteryForeground)).getDrawable()).getBitmap();
		assertEquals(Color.TRANSPARENT, fill.getPixel(fill.getWidth() / 2, fill.getHeight() / 10));
		assertEquals(Color.rgb(61, 193, 0), fill.getPixel(fill.getWidth() / 2, fill.getHeight() - 1));
		assertEquals("76%", text(R.id.Overview_TextView_LevelinBattery));

		host.battery(60, 287, 4000, 0);
		// After 60 seconds unplugged the runtime reads 00:01:00, but one reading is not enough for
		// a rest time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("00:01:00", text(R.id.Text_BatteryRuntime_value));
		assertEquals("calculating…", text(R.id.Text_Battery_RestTime_Value));
		host.battery(59, 287, 4000, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// one percent a minute from 59 %: 59 minutes, one second of them gone
		assertEquals("00:58:59", text(R.id.Text_Battery_RestTime_Value));
		assertTrue(text(R.id.Text_Runtime_value).startsWith("00:01:0"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void whatsNewShowsOnceAndTheRobotTapStoresItsSize() {
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(whatsNew.isShowing());
		assertEquals(overview.getString(R.string.str_whatsNew), shadowOf(whatsNew).getMessage().toString());
		whatsNew.dismiss();
		// The reset clears the latest dialog, so the null check shows that a second start opens
		// none.
		ShadowAlertDialog.reset();
		host.start(new Intent(host.app, OverviewActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ImageView robot = (ImageView) overview.findViewById(R.id.Overview_ImageView_AndroidBattery);
		int width = robot.getLayoutParams().width;
		TextView level = (TextView) overview.findViewById(R.id.Overview_TextView_LevelinBattery);
		// 20 dp at density 2
		assertEquals(40f, level.getTextSize(), 0f);
		// Each tap toggles between full and half size: it halves the robot's width and the level
		// text, stores the small flag, and the second tap undoes both.
		robot.performClick();
		assertEquals(width / 2, robot.getLayoutParams().width);
		assertEquals(20f, level.getTextSize(), 0f);
		assertTrue(PrefHandler3.isPref_androidissmall());
		robot.performClick();
		assertEquals(width, robot.getLayoutParams().width);
		assertFalse(PrefHandler3.isPref_androidissmall());
	}

	@Test
	public void buttonsOpenMonitorBatteryUsageAndPreferences() {
		overview.findViewById(R.id.Button_GoMonitor).performClick();
		// getNextStartedActivity takes the recorded starts in click order, so each check reads the
		// start made by the button just clicked.
		assertEquals(MonitorActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
		overview.findViewById(R.id.Button_GoBatteryUsage).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(overview).getNextStartedActivity().getAction());
		overview.findViewById(R.id.Button_GoPreferences).performClick();
		assertEquals(PrefListActivity.class.getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
	}
}
