/*
 * Draws a fuel-gauge style battery dial as a bitmap from static state shared by all callers.
 * getBitmap is the only entry point: on first use or a color change it runs initialize, which
 * builds the paints and two cached layers (a red-to-green arc with tick marks, and a center knob)
 * sized from the decoded background image. Each call then stacks background, arc, alert LED,
 * pointer, knob and text on a fresh transparent bitmap. The center and radius computed by
 * createFuelCircle are reused by every later draw step.
 */
package customclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import de.pelrovik.android.ultimatebattery.R;

public class FuelWidget {

	private static Bitmap background = null;
	private static Bitmap bmp_FuelCircle = null;
	private static Bitmap bmp_Gnubbel = null;

	private static float mp_x = 0, mp_y = 0;
	private static float radius = 0;
	private static float steps = 180;
	private static boolean is_initialized = false;

	private static Paint bmp_paint = null;
	private static Paint pointer_paint = null;
	private static Paint gnubbel_paint = null;
	private static Paint text_paint = null;
	private static Paint alertLED_paint = null;

	private static int color = 0;

	/**
	 * The order matters: the background must exist before the arc and knob, whose sizes come from
	 * it, and before the text size is taken from its height. Paints and cached layers are rebuilt
	 * on each call, but the background is decoded only once.
	 */
	private static final void initialize(Context context) {

		bmp_paint = new Paint();
		bmp_paint.setAntiAlias(true);
		pointer_paint = new Paint();
		pointer_paint.setAntiAlias(true);
		gnubbel_paint = new Paint();
		gnubbel_paint.setAntiAlias(true);
		text_paint = new Paint();
		text_paint.setAntiAlias(true);
		text_paint.setColor(color);
		text_paint.setShadowLayer(3, 0, 0, color); //  (float radius, float dx, float dy, int color)	
		alertLED_paint = new Paint();
		alertLED_paint.setDither(true);
		alertLED_paint.setAntiAlias(true);

		createBackgound(context);
		createFuelCircle();
		createGnubbel();

		text_paint.setTextSize(FuelWidget.background.getHeight() / 9);

		is_initialized = true;
	}

	private static final void createBackgound(Context context) {
		if (background == null) {
			// The decoded resource is copied as a mutable ARGB_8888 bitmap and kept for the
			// lifetime of the class.
			background = BitmapFactory.decodeResource(context.getResources(), R.drawable.fueltacho).copy(Bitmap.Config.ARGB_8888, true);
		}
	}

	private static final void createFuelCircle() {

		bmp_FuelCircle = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		bmp_FuelCircle.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(FuelWidget.bmp_FuelCircle);

		mp_x = canvas.getWidth() / 2F;
		mp_y = canvas.getHeight() / 2F;
		// The arc radius is one third of the image width, so the dial fills two thirds of it.
		radius = canvas.getWidth() / 3F;

		Paint circle_paint = new Paint();
		circle_paint.setAntiAlias(true);

		// Steps of 0.5 from 0 to 180 draw 361 hairlines; the angle runs from 90 degrees (straight
		// below the center, since screen y grows downward) through 180 (left) to 270 (above), so
		// the arc covers the left half.
		for (float i = 0; i <= steps; i += 0.5F) {
			double winkel = 90 + i;
			winkel = 2 * Math.PI * (winkel / 360D);

			// Red falls as green rises along the arc: i = 0 is pure red at the bottom, i = 90
			// gives rgb(127, 127, 0), i = 180 is pure green at the top.
			float r = 255F - ((255F / steps) * i);
			float g = (255F / steps) * i;

			final double x = mp_x + (radius * Math.cos(winkel));
			final double y = mp_y + (radius * Math.sin(winkel));

			circle_paint.setColor(Color.rgb(new Float(r).intValue(), new Float(g).intValue(), 0));

			final double vx = x - mp_x;
			final double vy = y - mp_y;

			// Each line spans from two thirds of the radius out to the full radius.
			final float x1 = new Double(mp_x + (vx / 1.5)).floatValue();
			final float y1 = new Double(mp_y + (vy / 1.5)).floatValue();
			final float x2 = new Double(x).floatValue();
			final float y2 = new Double(y).floatValue();

			canvas.drawLine(x1, y1, x2, y2, circle_paint);
		}

		// add optical markers for actual fuel values
		for (float i = 0f; i <= steps; i += steps / 4) {

			// With a step of steps / 4 = 45, the marker loop draws five white 3 px ticks at i = 0,
			// 45, 90, 135 and 180, reaching further in (radius / 1.8) than the arc.
			double winkel = 90 + i;
			winkel = 2 * Math.PI * (winkel / 360D);

			final double x = mp_x + (radius * Math.cos(winkel));
			final double y = mp_y + (radius * Math.sin(winkel));

			circle_paint.setColor(Color.rgb(255, 255, 255));
			circle_paint.setStrokeWidth(3);

			final double vx = x - mp_x;
			final double vy = y - mp_y;

			final float x1 = new Double(mp_x + (vx / 1.8)).floatValue();
			final float y1 = new Double(mp_y + (vy / 1.8)).floatValue();
			final float x2 = new Double(x).floatValue();
			final float y2 = new Double(y).floatValue();

			canvas.drawLine(x1, y1, x2, y2, circle_paint);
		}

	}

	private static final void createGnubbel() {

		// The knob bitmap is a tenth of the background plus 6 px; a black disc is drawn first and
		// a disc of the chosen color 1 px smaller on top, leaving a 1 px black ring.
		bmp_Gnubbel = Bitmap.createBitmap(background.getWidth() / 10 + 6, background.getHeight() / 10 + 6, Bitmap.Config.ARGB_8888);
		bmp_Gnubbel.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(FuelWidget.bmp_Gnubbel);
		gnubbel_paint.setShadowLayer(3, 0, 0, color); //  (float radius, float dx, float dy, int color)	
		gnubbel_paint.setColor(Color.BLACK);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 - 6, gnubbel_paint);
		gnubbel_paint.setColor(color);
		canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 - 6 - 1, gnubbel_paint);

	}

	/**
	 * Places the LED right of and below the center, with a radius of a twentieth of the width,
	 * over a black disc one pixel larger that acts as its border.
	 */
	private static final void drawAlertLED(Canvas canvas, int level) {

		float x = mp_x + 14; // 14 pixel more right side
		float y = mp_y + (canvas.getWidth() / 4) + 4;
		float alertradius = canvas.getWidth() / 20;

		// draw black border
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		black.setAntiAlias(true);
		canvas.drawCircle(x, y, (alertradius + 1), black);
		RadialGradient gradient = null;

		// Draw the LED light effect if level <= 15 %
		if (level <= 15)
		{
			// At 15 % or less the LED is bright red with a red glow; above that it is dark red.
			gradient = new RadialGradient(x, y, alertradius, Color.RED, Color.rgb(240, 15, 0), Shader.TileMode.CLAMP);
			alertLED_paint.setShadowLayer(6, 0, 0, Color.RED);
		} else
		{
			gradient = new RadialGradient(x, y, alertradius, Color.rgb(120, 15, 0), Color.rgb(75, 0, 0), Shader.TileMode.CLAMP);
			// A shadow radius of 0 clears the glow; the paint is static, so without this a glow
			// set by an earlier low-level call would persist.
			alertLED_paint.setShadowLayer(0, 0, 0, Color.RED);
		}

		alertLED_paint.setShader(gradient);
		canvas.drawCircle(x, y, alertradius, alertLED_paint);
	}

	private static final void drawPointer(Canvas canvas, int level) {
		// Maps level to the same arc as the colored lines: 0 % gives 90 degrees (bottom, red), 50
		// % gives 180 (left), 100 % gives 270 (top, green).
		double winkel = 2 * Math.PI * (((FuelWidget.steps / 100F * level) + 90) / 360D);

		final double x = mp_x + (radius * Math.cos(winkel));
		final double y = mp_y + (radius * Math.sin(winkel));
		final float x2 = new Double(x).floatValue();
		final float y2 = new Double(y).floatValue();

		// draw a black line around the pointer
		pointer_paint.setShadowLayer(3, 0, 0, FuelWidget.color); //  (float radius, float dx, float dy, int color)
		// A 5 px black line under a 3 px colored line leaves a 1 px black edge on each side of the
		// pointer.
		pointer_paint.setStrokeWidth(5);
		pointer_paint.setColor(Color.BLACK);
		canvas.drawLine(mp_x, mp_y, x2, y2, pointer_paint);

		// draw pointer in colour
		pointer_paint.setStrokeWidth(3);
		pointer_paint.setColor(FuelWidget.color);
		canvas.drawLine(mp_x, mp_y, x2, y2, pointer_paint);
	}

	private static final void drawGnubbel(Canvas canvas) {
		canvas.drawBitmap(bmp_Gnubbel, mp_x - (bmp_Gnubbel.getWidth() / 2), mp_y - (bmp_Gnubbel.getHeight() / 2), bmp_paint);
	}

	/**
	 * The percentage is placed right of center by a sixth of the width and centered on it by its
	 * own bounds; temperature and voltage share its left edge, two of their text heights above and
	 * below.
	 */
	private static final void drawText(Canvas canvas, int level, String temperature, String voltage) {
		Rect bounds = new Rect();
		String str1 = new Integer(level).toString() + "%";
		text_paint.getTextBounds(str1, 0, str1.length(), bounds);
		float px = mp_x + (canvas.getWidth() / 6) - (bounds.width() / 2);
		float py = mp_y + bounds.height() / 2;
		canvas.drawText(str1, px, py, text_paint); // x, y, paint

		Rect bounds2 = new Rect();
		text_paint.getTextBounds(temperature, 0, temperature.length(), bounds2);
		canvas.drawText(temperature, px, py - (bounds2.height() * 2), text_paint); // x, y, paint

		Rect bounds3 = new Rect();
		text_paint.getTextBounds(voltage, 0, voltage.length(), bounds3);
		canvas.drawText(voltage, px, py + (bounds3.height() * 2), text_paint); // x, y, paint
	}

	public static final Bitmap getBitmap(Context context, int col, int level, String temperature, String voltage) {

		// A color change forces a full rebuild because the color is baked into the text paint and
		// the cached knob bitmap.
		if ((!is_initialized) || (color != col)) {
			color = col;
			initialize(context);
		}

		Bitmap bmp_fueltacho = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);

		bmp_fueltacho.eraseColor(Color.TRANSPARENT); // we have to do this before creation of canvas!!!!
		final Canvas canvas = new Canvas(bmp_fueltacho);

		canvas.drawBitmap(background, 0, 0, bmp_paint);			// draw the background first
		canvas.drawBitmap(bmp_FuelCircle, 0, 0, bmp_paint); 	// draw the "fuel circle" on top of the background

		drawAlertLED(canvas, level);							// draw the alert LED
		drawPointer(canvas, level);								// draw pointer
		drawGnubbel(canvas);									// draw 'gnubbel'

		drawText(canvas, level, temperature, voltage);			// draw texts

		return bmp_fueltacho;
	}
}
