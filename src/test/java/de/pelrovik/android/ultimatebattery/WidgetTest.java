/*
 * Places each of the three home-screen widgets through the host, feeds in battery events and
 * checks the bitmaps the widgets draw by sampling their pixels. AppWidget1 draws a ring of
 * segments, AppWidget2 a filled battery shape and AppWidget3 a gauge with a pointer and an LED.
 * Setup makes the widgets blue, so lit parts are found by a strong blue channel. Each widget test
 * also taps the widget, which must open StartupActivity, then removes the widget and expects its
 * update service to stop.
 */
package de.pelrovik.android.ultimatebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import de.pelrovik.android.ultimatebattery.widget.AppWidget1;
import de.pelrovik.android.ultimatebattery.widget.AppWidget2;
import de.pelrovik.android.ultimatebattery.widget.AppWidget3;
import de.pelrovik.android.ultimatebattery.widget.Values4Widgets;

import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.HomeScreen.class)
public class WidgetTest {
	private final Host host = new Host();

	@Before
	public void blueWidgets() {
		PrefHandler3.setPref_widgetColor(Color.BLUE);
		host.battery(70, 300, 4000, 0);
	}

	@After
	public void newProcess() {
		Host.newProcess();
	}

	private View widget(int id) {
		return shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(id);
	}

	private Bitmap drawn(int id, int imageView) {
		return ((BitmapDrawable) ((ImageView) widget(id).findViewById(imageView)).getDrawable()).getBitmap();
	}

	/** The strongest colour in the 3x3 pixels around x, y. */
	private static int near(Bitmap bitmap, double x, double y, int channel) {
		int best = 0;
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				// Math.round takes the pixel nearest a fractional point, and the 3x3 window allows
				// for antialiasing and a pixel of drift.
				int pixel = bitmap.getPixel((int) Math.round(x) + dx, (int) Math.round(y) + dy);
				// Channel 0 shifts by 0 and reads blue, 1 shifts by 8 and reads green, and 2
				// shifts by 16 and reads red, which is the byte order of an ARGB int.
				best = Math.max(best, (pixel >> (8 * channel)) & 0xFF);
			}
		}
		return best;
	}

	/** How many pixels in the box x0..x1, y0..y1 match: where texts are drawn. */
	private static int count(Bitmap bitmap, int x0, int x1, int y0, int y1, IntPredicate match) {
		int found = 0;
		// The bounds are half-open, so x1 and y1 themselves are not checked.
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				found += match.test(bitmap.getPixel(x, y)) ? 1 : 0;
			}
		}
		return found;
	}

	private static final int BLUE = 0, GREEN = 1, RED = 2;

	private void assertTapOpensTheApp(int id, int target) {
		widget(id).findViewById(target).performClick();
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), opened.getComponent().getClassName());
	}

	/** Centre of ring segment i of Circlewidget's 74 px bitmap with radius 36 (9 degrees a segment, from the top). */
	private static double[] segment(int i) {
		// Subtracting 90 degrees puts segment 0 at the top. Segment 5 lands at -45 degrees, about
		// (56.1, 17.9), and segment 30 at 180 degrees, at (10, 37).
		double angle = Math.toRadians(i * 9 - 90);
		return new double[] { 37 + 27 * Math.cos(angle), 37 + 27 * Math.sin(angle) };
	}

	@Test
	public void widget1DrawsTheLevelRingInTheWidgetColour() {
		int id = host.placeWidget(AppWidget1.class, R.layout.widget1_layout);
		assertNotNull(host.service(AppWidget1.UpdateService.class));
		host.battery(42, 300, 4000, 0);
		Bitmap ring = drawn(id, R.id.Widget1_Layout_Imageview);
		assertEquals(74, ring.getWidth());
		// At level 42, about 151 of 360 degrees are lit. Segment 5 (45 degrees round) lies inside
		// that, and segment 30 (270 degrees round) lies beyond it.
		double[] lit = segment(5), dark = segment(30);
		assertTrue(near(ring, lit[0], lit[1], BLUE) > 200 && near(ring, lit[0], lit[1], RED) < 60);
		assertTrue(near(ring, dark[0], dark[1], BLUE) < 160);
		assertTapOpensTheApp(id, R.id.LinearLayout_Widget1);

		PrefHandler3.setPref_widgetColor(Color.RED);
		// Starting the update service again redraws the ring in the newly stored colour.
		host.app.startService(new Intent(host.app, AppWidget1.UpdateService.class));
		host.runServices();
		ring = drawn(id, R.id.Widget1_Layout_Imageview);
		assertTrue(near(ring, lit[0], lit[1], RED) > 200 && near(ring, lit[0], lit[1], BLUE) < 60);

		// After an update and then removal, the widget's update service is no longer expected to
		// run.
		host.updateWidget(id);
		host.removeWidget(id);
		assertNull(host.service(AppWidget1.UpdateService.class));
	}

	@Test
	public void widget2FillsTheBatteryToTheLevelWithItsTexts() {
		int id = host.placeWidget(AppWidget2.class, R.layout.widget_layout_new);
		host.battery(50, 300, 4000, 0);
		Bitmap battery = drawn(id, R.id.widget_ImageView_BG);
		assertEquals(150, battery.getHeight());
		// the mask's body spans rows 6 to 143: level 50 fills from row 74 down
		assertTrue(near(battery, 40, 130, BLUE) > 200);
		// The empty inside at (40, 30) is fully transparent, and the red pixels counted in the
		// middle are the texts drawn over the fill.
		assertEquals(0, Color.alpha(battery.getPixel(40, 30)));
		assertEquals(0xC0, Color.red(battery.getPixel(4, 30)));
		assertTrue(count(battery, 20, 60, 50, 106, pixel -> Color.red(pixel) > 200 && Color.green(pixel) < 80) > 50);
		assertTapOpensTheApp(id, R.id.widget_ImageView_BG);

		host.battery(20, 300, 4000, 0);
		battery = drawn(id, R.id.widget_ImageView_BG);
		assertTrue(near(battery, 40, 130, BLUE) > 200);
		// On the same scale, level 20 fills about 28 of the 138 body rows, from about row 116
		// down. Row 110 is therefore empty while row 130 stays filled.
		assertEquals(0, Color.alpha(battery.getPixel(40, 110)));

		PrefHandler3.setPref_temperature(1);
		host.battery(20, 305, 4000, 0);
		// 305 tenths is 30.5 °C, or 86.9 °F. The expected 86 shows the fraction is dropped, not
		// rounded.
		assertEquals("86°F", Values4Widgets.getBATT_TEMP_str());

		host.updateWidget(id);
		host.removeWidget(id);
		assertNull(host.service(AppWidget2.UpdateService.class));
	}

	@Test
	public void widget3ShowsTheGaugeWithPointerAndLed() {
		int id = host.placeWidget(AppWidget3.class, R.layout.widget3_layout);
		host.battery(10, 300, 4000, 0);
		Bitmap gauge = drawn(id, R.id.widget3_Imageview);
		assertEquals(200, gauge.getWidth());
		// level 10 points to 90 + 18 degrees; the LED sits right of and below the centre
		double angle = Math.toRadians(108);
		// Radius 33 from the centre (100, 100): at 108 degrees that is about (89.8, 131.4).
		assertTrue(near(gauge, 100 + 33 * Math.cos(angle), 100 + 33 * Math.sin(angle), BLUE) > 200);
		assertTrue(near(gauge, 114, 154, RED) > 200);
		// Many blue pixels in this right-hand box are where the gauge texts are drawn in the
		// widget colour.
		assertTrue(count(gauge, 112, 175, 60, 145, pixel -> Color.blue(pixel) > 200) > 50);
		assertTapOpensTheApp(id, R.id.widget3_Imageview);

		host.battery(60, 300, 4000, 0);
		gauge = drawn(id, R.id.widget3_Imageview);
		// At level 60 the LED is no longer strongly red.
		assertTrue(near(gauge, 114, 154, RED) < 160);
		// 90 + 108 = 198 degrees, which is 1.8 degrees a percent, as for level 10.
		angle = Math.toRadians(198);
		assertTrue(near(gauge, 100 + 33 * Math.cos(angle), 100 + 33 * Math.sin(angle), BLUE) > 200);

		host.updateWidget(id);
		host.removeWidget(id);
		assertNull(host.service(AppWidget3.UpdateService.class));
	}

	@Test
	public void screenOffAndAnUnchangedLevelLeaveTheWidgetAsItIs() {
		int id = host.placeWidget(AppWidget1.class, R.layout.widget1_layout);
		host.battery(42, 300, 4000, 0);
		Bitmap before = drawn(id, R.id.Widget1_Layout_Imageview);
		host.battery(42, 310, 3990, 0);
		// The same level with a different temperature and third value must keep the very same
		// Bitmap object, so no redraw happens.
		assertSame(before, drawn(id, R.id.Widget1_Layout_Imageview));

		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		host.battery(80, 300, 4000, 0);
		// While the screen is off, even a level change does not redraw.
		assertSame(before, drawn(id, R.id.Widget1_Layout_Imageview));
		host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		host.runServices();
		// After screen on and a service run, level 80 (288 degrees) lights segment 30 at 270
		// degrees.
		double[] lit = segment(30);
		assertTrue(near(drawn(id, R.id.Widget1_Layout_Imageview), lit[0], lit[1], BLUE) > 200);
		assertFalse(before == drawn(id, R.id.Widget1_Layout_Imageview));
	}
}
