/*
 * Drives the battery monitor screen through Host and checks what it draws and stores. A test
 * either writes a history file of "prefix:millis:value" lines and restarts the app so that it
 * reads the file, or lets battery broadcasts write to it. It then opens the monitor from the
 * overview screen and checks several things: pixel columns of the chart's bitmap, the time labels
 * that one draw writes, the preferences and config.xml written by the two settings dialogs, and
 * the history left after trimming. The After method puts the default time zone and the app's
 * static fields back, so the next test starts like a new process.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import customviews.ChartEntry;
import customviews.MChart81;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
	/**
	 * History entries are given in minutes before now, and this converts them to milliseconds.
	 */
	private static final long MINUTE = 60 * 1000L;
	/**
	 * This is the chart's background colour, rgb(50,50,50). The switched-off chart must show
	 * exactly this colour across its upper quarter.
	 */
	private static final int BACKGROUND = Color.rgb(50, 50, 50);
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Host and service
	 * controllers.
	 */
	private final Host host = new Host();
	private final File history = new File(host.app.getFilesDir(), "battce.dat");
	/**
	 * The default zone is captured before a test changes it, so that the After method can restore
	 * it.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * This is set only by openMonitor, and both settings helpers click buttons on it, so
	 * openMonitor must run first.
	 */
	private Activity monitor;

	@After
	public void newProcess() {
		TimeZone.setDefault(zone);
		Host.newProcess();
	}

	/** Writes "prefix:millis:value" lines at the given minutes before now and restarts the app. */
	private void restartWithHistory(String... entries) throws Exception {
		// Each entry must have at least three colon-separated parts, or p[2] throws; a fourth part
		// would be ignored.
		StringBuilder lines = new StringBuilder();
		for (String entry : entries) {
			String[] p = entry.split(":");
			// For example, "0:30:90" becomes "0:<now − 1,800,000>:90", so the stored time lies 30
			// minutes in the past.
			lines.append(p[0]).append(':').append(System.currentTimeMillis() - Long.parseLong(p[1]) * MINUTE).append(':').append(p[2]).append('\n');
		}
		// The file is replaced, not appended to, and only the restart that follows makes the app
		// read it, as at a process start.
		Files.write(history.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
		host.restart();
	}

	private void openMonitor() {
		// launch follows the launcher activity to the screen it opens, which is the overview here.
		Activity overview = host.launch();
		overview.findViewById(R.id.Button_GoMonitor).performClick();
		// The button click only records a start request, and follow builds that activity so the
		// monitor screen is actually created.
		monitor = host.follow(overview);
	}

	private List<String> historyLines() throws Exception {
		// A missing file counts as zero lines, so count checks fail cleanly instead of throwing.
		return history.exists() ? Files.readAllLines(history.toPath()) : new ArrayList<String>();
	}

	private static Bitmap draw(View view) {
		// The view must already be laid out, because Bitmap.createBitmap rejects a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** True where the level curve passes: some pixel of the column near y is neither background nor raster. */
	private static boolean curveAt(Bitmap chart, int x, float y) {
		// Five rows, from y − 2 to y + 2, are probed so that line thickness and rounding of the
		// scaled y do not hide the curve.
		for (int dy = -2; dy <= 2; dy++) {
			int pixel = chart.getPixel(x, Math.round(y) + dy);
			// The background at 50/50/50 passes neither threshold, so only brighter red or green
			// pixels count as curve.
			if (Color.red(pixel) > 90 || Color.green(pixel) > 120) {
				return true;
			}
		}
		return false;
	}

	private static void touch(View view, int action, float x) {
		// The event is placed at the view's vertical centre, so only x matters, and metaState is
		// 0.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
	}

	/** The chart's time labels, as one draw writes them. */
	private static List<String> timeLabels(View chart) {
		final List<String> labels = new ArrayList<String>();
		// The drawText override only records text, so nothing is painted, and only strings
		// containing ':' (the clock labels) are kept.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.contains(":")) {
					labels.add(text);
				}
			}
		});
		return labels;
	}

	private Dialog graphSettings() {
		monitor.findViewById(R.id.Button_GoPreferences_Graph).performClick();
		// This returns the dialog most recently shown, which is the one the click just opened.
		return ShadowDialog.getLatestDialog();
	}

	private Monitoring_Pref_Dialog monitoringSettings() {
		graphSettings().findViewById(R.id.Button_Graph_Prefs_monitoringSettings).performClick();
		// The monitoring dialog is opened from inside the graph settings dialog, and the cast
		// expects it to be a Monitoring_Pref_Dialog.
		return (Monitoring_Pref_Dialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void chartDrawsTheHistoryScrollsBackAndZooms() throws Exception {
		// The history holds level 20 fifty minutes ago, level 90 thirty minutes ago and a prefix-1
		// value of 30 thirty minutes ago.
		restartWithHistory("0:50:20", "0:30:90", "1:30:30");
		host.battery(90, 300, 4000, 0);
		openMonitor();
		MChart81.ChartView chart = MApp.MCHART.getChartView();
		// The later pixel probes need a chart that was laid out to a real size.
		assertTrue(chart.getWidth() > 200 && chart.getHeight() > 200);

		Bitmap drawn = draw(chart);
		// The column at three quarters of the width must cross the curve at level 90, not at level
		// 50.
		int threeQuarters = chart.getWidth() * 3 / 4;
		assertTrue(curveAt(drawn, threeQuarters, chart.getScaledY(90)));
		assertFalse(curveAt(drawn, threeQuarters, chart.getScaledY(50)));

		// a drag of 120 px to the right goes 120 / 4 = 30 minutes back: the level is 90 from there on
		touch(chart, MotionEvent.ACTION_DOWN, 50);
		touch(chart, MotionEvent.ACTION_MOVE, 170);
		drawn = draw(chart);
		// After the drag the same column shows older data, so level 90 is no longer there.
		assertFalse(curveAt(drawn, threeQuarters, chart.getScaledY(90)));

		View zoom = monitor.findViewById(R.id.mHScrollBar1);
		// A tap in the middle of the zoom bar is expected to set the scale to 13 and the label to
		// "13h".
		touch(zoom, MotionEvent.ACTION_DOWN, zoom.getWidth() / 2f);
		touch(zoom, MotionEvent.ACTION_UP, zoom.getWidth() / 2f);
		assertEquals(13, chart.getScale());
		assertEquals("13h", ((TextView) monitor.findViewById(R.id.TextView_Zoom)).getText().toString());
		// segments up to the value are drawn in the bar's "on" colours, the rest in its "off" colours
		Bitmap bar = draw(zoom);
		// 25 gaps of 5 px surround 24 segments, so each segment is (width − 125) / 24 wide.
		float segment = (zoom.getWidth() - 25 * 5) / 24f;
		// Segment k has its middle at (k + 1) * 5 + (k + 0.5) * segment. Here k = 1 is probed
		// inside the value of 13 and k = 19 beyond it, both in row 2.
		int on = bar.getPixel(Math.round(2 * 5 + 1.5f * segment), 2), off = bar.getPixel(Math.round(20 * 5 + 19.5f * segment), 2);
		// "On" must be bright green with little red, and "off" a grey with equal red and green
		// below 120.
		assertTrue(Integer.toHexString(on), Color.green(on) > 200 && Color.red(on) < 40);
		assertTrue(Integer.toHexString(off), Color.green(off) < 120 && Color.green(off) == Color.red(off));
	}

	@Test
	public void batteryUpdatesAreStoredAndAllComeBackAfterARestart() throws Exception {
		// Three readings are sent with temperatures 300, 310 and 310. The test expects five lines:
		// three with prefix 0 and two with prefix 1, as the counts after the restart show.
		host.battery(60, 300, 4000, 0);
		host.battery(59, 310, 4000, 0);
		host.battery(58, 310, 4000, 0);
		List<String> lines = historyLines();
		assertEquals(5, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("0:\\d+:60"));

		host.restart();
		// After the restart the entries are read back from the file. The third level entry must
		// hold the last reading, 58.
		List<ChartEntry> levels = MApp.BATTDATAHANDLER.readData2ChartEntry("0");
		assertEquals(3, levels.size());
		assertEquals(58f, levels.get(2).py, 0f);
		assertEquals(2, MApp.BATTDATAHANDLER.readData2ChartEntry("1").size());
	}

	@Test
	public void graphSettingsOkStoresTheSixChoicesAndTheChartFollows() throws Exception {
		restartWithHistory("0:30:90");
		host.battery(90, 300, 4000, 0);
		// a zone where it is now 15 o'clock, so that 24- and 12-hour labels differ
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		openMonitor();
		// With 24-hour labels, the first label read must start with "15:".
		assertTrue(timeLabels(MApp.MCHART.getChartView()).get(0).startsWith("15:"));
		Dialog dialog = graphSettings();
		CheckBox level = (CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_percent);
		assertTrue(level.isChecked());
		assertEquals("°C", ((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_temperature)).getText().toString());
		// All six boxes are flipped from their expected state, so that every stored value changes.
		level.setChecked(false);
		((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_temperature)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_points)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_AMPM)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_leftAxis)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.CheckBox_Graph_Prefs_show_rightAxis)).setChecked(true);
		// OK must close the dialog, store all six choices in PrefHandler3 and write them to
		// config.xml.
		dialog.findViewById(R.id.Button_Graph_Prefs_ok).performClick();
		assertFalse(dialog.isShowing());

		assertFalse(PrefHandler3.isPref_graph_show_level());
		assertFalse(PrefHandler3.isPref_graph_show_temp());
		assertFalse(PrefHandler3.isPref_graph_show_points());
		assertTrue(PrefHandler3.isPref_graph_ampm());
		assertFalse(PrefHandler3.isPref_graph_show_leftAxis());
		assertTrue(PrefHandler3.isPref_graph_show_rightAxis());
		String xml = new String(Files.readAllBytes(new File(host.app.getFilesDir(), "config.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<showlevel>false</showlevel>") && xml.contains("<ampm>true</ampm>") && xml.contains("<showrightaxis>true</showrightaxis>"));

		MChart81.ChartView chart = MApp.MCHART.getChartView();
		// With the level hidden, the 90 % curve must be gone from the column where it was drawn.
		assertFalse(curveAt(draw(chart), chart.getWidth() * 3 / 4, chart.getScaledY(90)));
		String now = timeLabels(chart).get(0);
		// The same hour in 12-hour form must read "03:mm PM".
		assertTrue(now, now.matches("03:\\d\\d PM"));
	}

	@Test
	public void monitoringSettingsStoreTimeSwitchAndDeleteHistory() throws Exception {
		// 14400 minutes is ten days, so the first entry lies beyond the default seven days.
		restartWithHistory("0:14400:80", "0:30:70", "1:30:30");
		host.battery(70, 300, 4000, 0);
		openMonitor();

		Monitoring_Pref_Dialog dialog = monitoringSettings();
		EditText days = (EditText) dialog.findViewById(R.id.editText_monitoring_time);
		assertEquals("7", days.getText().toString());
		// Zero is raised to the smallest stored time of one day. Trimming to one day then leaves
		// only the two half-hour-old lines.
		days.setText("0");
		dialog.findViewById(R.id.Button_Monitoring_Prefs_ok).performClick();
		assertEquals(1, PrefHandler3.getPref_monitoring_time().intValue());
		// the ten-day-old entry is trimmed and the file rewritten without it
		assertEquals(2, historyLines().size());

		// a number too large for an int keeps the stored time
		dialog = monitoringSettings();
		((EditText) dialog.findViewById(R.id.editText_monitoring_time)).setText("99999999999");
		// 99999999999 is larger than Integer.MAX_VALUE (2,147,483,647), yet OK still closes the
		// dialog.
		dialog.findViewById(R.id.Button_Monitoring_Prefs_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, PrefHandler3.getPref_monitoring_time().intValue());

		dialog = monitoringSettings();
		((EditText) dialog.findViewById(R.id.editText_monitoring_time)).setText("");
		dialog.findViewById(R.id.Button_Monitoring_Prefs_ok).performClick();
		assertEquals(1, PrefHandler3.getPref_monitoring_time().intValue());

		dialog = monitoringSettings();
		CheckBox unlimited = (CheckBox) dialog.findViewById(R.id.checkbox_monitoring_unlimited);
		// Ticking "unlimited" hides the days field, and OK stores −1.
		unlimited.setChecked(true);
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.editText_monitoring_time).getVisibility());
		dialog.findViewById(R.id.Button_Monitoring_Prefs_ok).performClick();
		assertEquals(-1, PrefHandler3.getPref_monitoring_time().intValue());

		dialog = monitoringSettings();
		// Deleting the history is expected to leave just a level line of 70 and a prefix-1 line of
		// 30.
		dialog.findViewById(R.id.Button_Monitor_Prefs_deleteMonDatas).performClick();
		List<String> lines = historyLines();
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).matches("0:\\d+:70") && lines.get(1).matches("1:\\d+:30"));

		ToggleButton enabled = (ToggleButton) dialog.findViewById(R.id.toggleButton_EnabledMonitoring);
		assertTrue(enabled.isChecked());
		// Switching monitoring off hides the time table. OK stores false and keeps the unlimited
		// time of −1 in config.xml.
		enabled.setChecked(false);
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tableLayout_monitoringTime).getVisibility());
		dialog.findViewById(R.id.Button_Monitoring_Prefs_ok).performClick();
		assertFalse(PrefHandler3.isPref_monitoring_enabled());
		String xml = new String(Files.readAllBytes(new File(host.app.getFilesDir(), "config.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<enabled>false</enabled>") && xml.contains("<time>-1</time>"));

		// switched off, the chart shows the two-line message in the middle and no curve
		MChart81.ChartView chart = MApp.MCHART.getChartView();
		Bitmap drawn = draw(chart);
		int lit = 0;
		for (int x = 0; x < chart.getWidth(); x++) {
			// The row just above the middle must light up green in more than five pixels (the
			// message text), while the row at a quarter of the height must be pure background.
			lit += Color.green(drawn.getPixel(x, chart.getHeight() / 2 - 3)) > 150 ? 1 : 0;
			assertEquals(BACKGROUND, drawn.getPixel(x, chart.getHeight() / 4));
		}
		assertTrue(lit > 5);
		// While monitoring is off a new reading adds no line, so the count stays at two.
		host.battery(69, 310, 4000, 0);
		assertEquals(2, historyLines().size());
	}

	@Test
	public void theMinuteRefreshTrimsEntriesPastTheMonitoringTime() throws Exception {
		// The entries are 4320 minutes (three days), 2000 minutes (about 33 hours) and 30 minutes
		// old.
		restartWithHistory("0:4320:90", "0:2000:80", "0:30:70");
		openMonitor();
		assertEquals(3, historyLines().size());
		// A two-day limit drops only the three-day entry once a minute of main-looper time has
		// passed.
		PrefHandler3.setPref_monitoring_time(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(2, historyLines().size());
		// the refresh goes on after the screen was left and shown again
		host.backTo(monitor);
		PrefHandler3.setPref_monitoring_time(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		List<String> lines = historyLines();
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).matches("0:\\d+:70"));
	}
}
