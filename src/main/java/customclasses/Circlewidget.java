package customclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Renders a ring of radial segments with the level number in the middle as a Bitmap through
 * getBitmap. Nothing is drawn in onDraw.
 */
public class Circlewidget extends ImageView {

	// 	---- Inner class CLine is used to save information nd coordinates of each line -----
	private final class CLine {

		private float x1 = 0;
		private float x2 = 0;
		private float y1 = 0;
		private float y2 = 0;

		public CLine(final float x1, final float y1, final float x2, final float y2) {
			super();
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		/**
		 * The gradient ends at the segment midpoint and is mirrored, so both ends are white and
		 * the middle has the grey background color.
		 */
		public void drawBGCLine(final Canvas canvas, final Paint paint) { // line for max. value
			final Shader grad = new LinearGradient(this.x1, this.y1,
					this.x2 - ((this.x2 - this.x1) / 2), this.y2 - ((this.y2 - this.y1) / 2), Color.WHITE,
					Circlewidget.this.paint_circle_bg.getColor(), Shader.TileMode.MIRROR);
			paint.setShader(grad);
			canvas.drawLine(this.x1, this.y1, this.x2, this.y2, paint);
		}

		public void drawAcriveCLine(final Canvas canvas, final Paint paint) { // line for actual value
			final Shader grad = new LinearGradient(this.x1, this.y1,
					this.x2 - ((this.x2 - this.x1) / 2), this.y2 - ((this.y2 - this.y1) / 2), Color.BLACK,
					Circlewidget.this.costum_color, Shader.TileMode.MIRROR);
			paint.setShader(grad);
			canvas.drawLine(this.x1, this.y1, this.x2, this.y2, paint);
		}
	}

	// --------------------------------------------------------------
	// --
	// -- Class 'Circlewidget'
	// --
	// --------------------------------------------------------------

	private int radius = 40;

	private int steps = 9;
	private Paint paint_circle;
	private Paint paint_circle_bg;
	private Paint paint_text;

	private int level = 0;

	private int costum_width = 0;
	private int costum_height = 0;
	private int costum_color = 0;

	private ArrayList<CLine> lines = new ArrayList<CLine>();

	public Circlewidget(final Context context, final int radius) {
		super(context);
		this.radius = radius;
	}

	// Initialize all needed instances
	private final void init(final int c, final int w, final int h) {
		this.paint_circle = new Paint();
		this.paint_circle.setColor(this.costum_color);
		this.paint_circle.setStyle(Paint.Style.FILL);
		this.paint_circle.setAntiAlias(true);
		this.paint_circle.setStrokeWidth(2);
		this.paint_circle.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

		this.paint_circle_bg = new Paint();
		this.paint_circle_bg.setColor(Color.rgb(0x66, 0x66, 0x66));
		this.paint_circle_bg.setStyle(Paint.Style.FILL);
		this.paint_circle_bg.setAntiAlias(true);
		this.paint_circle_bg.setStrokeWidth(2);
		this.paint_circle_bg.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));

		this.paint_text = new Paint();
		this.paint_text.setAntiAlias(true);
		this.paint_text.setColor(this.costum_color);
		this.paint_text.setShadowLayer(1, 1, 1, Color.rgb(0, 0, 0));
		// e.g. a radius of 40 gives a text size of about 22.2.
		this.paint_text.setTextSize(new Double(this.radius / 1.8).floatValue());
		this.paint_text.setTextAlign(Paint.Align.CENTER);

		this.createCircleLines(w, h);
	}

	// This function creates a set of lines around the center of the widget
	private void createCircleLines(final int w, final int h) {
		// w / 2 is integer division done before widening, so w = 101 gives 50.0.
		final double xm = w / 2;
		final double ym = h / 2;

		// With steps = 9, i runs 0, 9, ..., 360, which gives 41 lines. The first and last both sit
		// straight above the center because the angle is i - 90 degrees and y grows downward. The
		// ring runs clockwise.
		for (int i = 0; i <= 360; i += this.steps) {

			// Winkel in Rad umrechnen, zusätzlich 270° drehen, um Start- und Endwinkel anzupassen
			final double winkel = (2 * Math.PI * ((i - 90) / 360D));

			// Koordinaten des Punktes errechnen
			final double x = xm + (this.radius * Math.cos(winkel));
			final double y = ym + (this.radius * Math.sin(winkel));

			final double vx = x - xm;
			final double vy = y - ym;

			// The segment spans from half the radius to the full radius, e.g. 20 to 40 px for
			// radius 40.
			final float x1 = new Double((vx / 2) + xm).floatValue();
			final float y1 = new Double((vy / 2) + ym).floatValue();
			final float x2 = new Double(x).floatValue();
			final float y2 = new Double(y).floatValue();

			this.lines.add(new CLine(x1, y1, x2, y2));
		}
	}

	public final void setLevel(final int level) {

	}

	// This function is used to create ans return the widget as bitmap
	public final Bitmap getBitmap(final int w, final int h, final int c, final int level) {

		this.level = level;

		final double xm = w / 2;
		final double ym = h / 2;

		// INIT ALL: if the widget has to be redrawn because of changed size we have to init the whole 
		// Circlewidget again. Normally this should be done only once for each size!
		if ((w != this.costum_width) || (h != this.costum_height) || (c != this.costum_color)) {
			this.costum_width = w;
			this.costum_height = h;
			this.costum_color = c;
			this.lines.clear();
			this.init(this.costum_color, this.costum_width, this.costum_height);
		}

		final Bitmap bitmap = Bitmap.createBitmap(this.costum_width, this.costum_height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT); // we have to do this before creation of canvas!!!!
		final Canvas canvas = new Canvas(bitmap);

		// Maps a percentage to a line count, e.g. 41 lines at level 50 gives 20.5. Levels above
		// 100 are capped at the line count.
		float pos_level = this.lines.size() / 100F * this.level;
		if (pos_level > this.lines.size()) {
			pos_level = this.lines.size();
		}

		// Draw darkgrey line for max. value
		for (int i = new Double(Math.ceil(pos_level)).intValue(); i < this.lines.size() - 1; i++) {
			this.lines.get(i).drawBGCLine(canvas, this.paint_circle_bg);
		}

		// Draw actual value
		for (int i = 0; i < pos_level; i++) {
			this.lines.get(i).drawAcriveCLine(canvas, this.paint_circle);
		}

		// Draw %
		canvas.drawText(new Integer(level).toString(), new Double(xm).intValue(),
				new Double(ym + (this.paint_text.getTextSize() / 2) - (this.paint_text.getTextSize() / 6)).floatValue(),
				this.paint_text);

		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {

	}
}
