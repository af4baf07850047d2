/*
 * Draws two time series, a level and a temperature, as line graphs in a chart you can drag
 * sideways, hosted in a vertical LinearLayout. The constructor loads the stored entries of both
 * series from MApp.BATTDATAHANDLER under the keys "0" and "1", prunes old ones and adds the inner
 * ChartView. ChartView keeps both series in memory and appends each new value to storage as well.
 * On its first draw it computes margins and spacing once; on every draw it maps each entry's time
 * and value to pixels against a window end that is set back by the drag offset, then draws raster,
 * graphs and axes. All paints are static fields on MChart81Config that initialize configures, so
 * every instance shares them.
 */
package customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MChart81 extends LinearLayout{
	
	/**
	 * Current level value; onDraw plots it at the "now" point (now_x) of the level graph.
	 */
	public float level = 0;
	/**
	 * Current temperature value; drawn as-is when the temperature preference is 0, and converted
	 * with *1.8+32 when it is 1.
	 */
	public float temperature = 0;
	/**
	 * Static, so each constructor and each ChartView.initialize call overwrites it for all
	 * instances.
	 */
	public static DisplayMetrics displaymetrics = null;
	/**
	 * Shared by both addEntry methods, so 20 additions across level and temperature together
	 * trigger one cleanupEntrys, which resets it to 0.
	 */
	private int cleanupcounter = 0;
		
	private final Rect getTextBound(String text, Paint paint){
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
		}
	
	public MChart81(Context context) {
		super(context);

		// The layout params, orientation and view below come from MChart81Config and ChartView;
		// the stored lists are bulk-added without dedupe or file writes.
		displaymetrics = getResources().getDisplayMetrics();
		//CONFIGURE
		setLayoutParams(MChart81Config.layoutParams_mainframe);
		setOrientation(LinearLayout.VERTICAL);
		
		//ADD VIEWS
		cv = new ChartView(context);
		cv.addEntry_Level(MApp.BATTDATAHANDLER.readData2ChartEntry("0"));
		cv.addEntry_Temperature(MApp.BATTDATAHANDLER.readData2ChartEntry("1"));
		// Prunes at once, so entries loaded from storage that are older than the cut time are
		// dropped, and the files are rewritten, before the first draw.
		cv.cleanupEntrys();
		addView(cv,MChart81Config.layoutParams_chartview);
		}
	
	public ChartView cv = null;

	public final ChartView getChartView(){
		return cv;
		}
	
	/**
	 * Empties storage and both in-memory lists; it does not invalidate, so the old graph stays
	 * until the next redraw.
	 */
	public final void clear(){
		cv.clear();
		}
	
	//CLASS CHART VIEW
	public class ChartView extends ImageView{
		
		private ArrayList<ChartEntry> entryArray_level = new ArrayList<ChartEntry>();
		private ArrayList<ChartEntry> entryArray_temperature = new ArrayList<ChartEntry>();
		private float rasterabstand_px = 0;
		/**
		 * Number of minor grid lines per major x step (6*8 = 48 subdivisions).
		 */
		private float rasterscale_x = 8;
		/**
		 * Minor y subdivisions per labelled y step.
		 */
		private float rasterscale_y = 2;
		private float rasterabstand_py = 0;
		private float leftright_px = 0;
		private float top_px = 0;
		private float bottom_px = 0;
		private float right_border = 0;
		private float draw_width = 0;
		private float draw_height = 0;
		/**
		 * Major x steps; at scale 1 each is 10 minutes, so the visible span is 60 minutes, which
		 * matches milliS.
		 */
		private float steps_x = 6;
		private float steps_y = 10;
		/**
		 * How far the window end is set back from the present; onDraw clamps positions in the
		 * future back to 0.
		 */
		private float scrollpos_X = 0; //Minutes
		/**
		 * Value that maps to the top of the plot in getScaledY.
		 */
		private float max_y = 100;
		/**
		 * Multiplier for the time span: drawAxis labels each major x step as scale*10 minutes.
		 */
		private int scale = 1;
		private long milliS = 1000*60*60; //Max 1 Stunde = 60 Minuten also 3600 Sekunden also 3600 000 Millisekunden
		/**
		 * X pixel of the current value; it lies past right_border once the view is scrolled into
		 * the past.
		 */
		private float now_x;
		/**
		 * While false, onDraw computes layout, gradients and every py_scaled; the first draw sets
		 * it to true.
		 */
		public boolean isInitialized = false;
		/**
		 * Display orientation; 0 selects 20 y steps of 5, otherwise 10 steps of 10, so both scales
		 * reach 100.
		 */
		private int orientation = 0;
		
		public ChartView(Context context) {
			super(context);
			initialize();
			
			}
		
		/**
		 * Configures the shared static paints and installs the drag listener; since the paints are
		 * static, this also restyles every other chart instance.
		 */
		public final void initialize(){
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        orientation = display.getOrientation();
						
			Log.i("Orientation:", Integer.toString(orientation));
			if(orientation == 0){
				steps_y = 20;
				}else{
					steps_y = 10;
					}
						
			MChart81.displaymetrics = getResources().getDisplayMetrics();
			setBackgroundColor(MChart81Config.color_chartview_background);
			//Paints
			MChart81Config.paint_chartview_raster.setColor(MChart81Config.color_chartview_raster);
			// Alpha 40 keeps the grid faint behind the graphs.
			MChart81Config.paint_chartview_raster.setAlpha(40);
			
			MChart81Config.paint_chartview_axis.setColor(MChart81Config.color_chartview_axis);
			MChart81Config.paint_chartview_axis.setStrokeWidth(MChart81Config.axis_stroke_width);
			MChart81Config.paint_chartview_axis.setShadowLayer(2, 1, 1, Color.BLACK);
			
			//AXIS TXT
			MChart81Config.paint_chartview_axis_text.setColor(MChart81Config.color_chartview_axis);
			MChart81Config.paint_chartview_axis_text.setTextAlign(Paint.Align.CENTER);
			MChart81Config.paint_chartview_axis_text.setAntiAlias(true);
			MChart81Config.paint_chartview_axis_text.setShadowLayer(2, 1, 1, Color.BLACK);
			
			if(!MApp.isTablet){
				MChart81Config.paint_chartview_axis_text.setTextSize(MApp.dip2px(9));
				}else{
					MChart81Config.paint_chartview_axis_text.setTextSize(MApp.dip2px(18));
					}
			MChart81Config.chartview_axis_text_upspace = MApp.dip2px(2);
			
			//GRAPH LEVEL
			MChart81Config.paint_graph_level.setColor(MChart81Config.color_graph_level);
			MChart81Config.paint_graph_level.setStrokeWidth(MChart81Config.graph_level_stroke_width);
			MChart81Config.paint_graph_level.setAntiAlias(true);
			MChart81Config.paint_graph_level.setStyle(Paint.Style.STROKE);
			MChart81Config.paint_graph_level.setShadowLayer(5, 1, 1, MChart81Config.color_graph_level);
			//GRAPH TEMPERATURE
			MChart81Config.paint_graph_temperature.setColor(MChart81Config.color_graph_temperature);
			MChart81Config.paint_graph_temperature.setStrokeWidth(MChart81Config.graph_temperature_stroke_width);
			MChart81Config.paint_graph_temperature.setAntiAlias(true);
			MChart81Config.paint_graph_temperature.setStyle(Paint.Style.STROKE);
			MChart81Config.paint_graph_temperature.setShadowLayer(5, 1, 1, MChart81Config.color_graph_temperature);
			
			// Dashes the temperature line with 10 px on and 4 px off, so the two series can be
			// told apart.
			DashPathEffect dpe = new DashPathEffect(new float[]{10,4}, 1);
			MChart81Config.paint_graph_temperature.setPathEffect(dpe);
			//GRAPH POINT
			MChart81Config.paint_graph_point_level.setColor(MChart81Config.color_graph_point);
			MChart81Config.paint_graph_point_level.setStrokeWidth(MChart81Config.graph_pointcircle_width);
			MChart81Config.paint_graph_point_level.setAntiAlias(true);
			//GRAPH POINT
			MChart81Config.paint_graph_point_temperature.setColor(MChart81Config.color_graph_point);
			MChart81Config.paint_graph_point_temperature.setStrokeWidth(MChart81Config.graph_pointcircle_width);
			MChart81Config.paint_graph_point_temperature.setAntiAlias(true);
			
			//ON TOUCH
			setOnTouchListener(new OnTouchListener() {
				// x is the last pointer position, so each MOVE event uses only the delta since the
				// previous event.
				private float x = 0;
				private float moved_X = 0;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							x = event.getX();
							break;
						case MotionEvent.ACTION_MOVE:
							// Dragging right by 40 px at scale 1 adds 10 minutes to scrollpos_X,
							// which moves the window into the past.
							moved_X = event.getX() - x;
							x = event.getX();
							
							((ChartView)v).scrollX(moved_X / 4 * scale);
							break;
						}
					// Returning true keeps MOVE events coming after ACTION_DOWN.
					return true;
					}
				});
			}
		
		
		public final void scrollX(float sx){
			scrollpos_X = scrollpos_X + sx;
			invalidate();
			}
		
		public final void clear(){
			MApp.BATTDATAHANDLER.clear();
			entryArray_level.clear();
			entryArray_temperature.clear();
			}
		
		
		
		/**
		 * Pruning runs only when the monitoring time preference is positive; the files are
		 * rewritten only if at least one entry was removed.
		 */
		public final void cleanupEntrys(){
			boolean need2rewrite = false;
			cleanupcounter = 0;
			long cuttime = PrefHandler3.getPref_monitoring_time_cut();
			if(PrefHandler3.getPref_monitoring_time() != -1 && PrefHandler3.getPref_monitoring_time() > 0){
				for(int i = 0; i < entryArray_level.size(); i++){
					// The i-- after remove makes sure the element shifted into slot i is checked
					// too.
					if(entryArray_level.get(i).time.getTime() < cuttime){
						entryArray_level.remove(i);
						i--;
						need2rewrite = true;
						}
					}
				for(int i = 0; i < entryArray_temperature.size(); i++){
					if(entryArray_temperature.get(i).time.getTime() < cuttime){
						entryArray_temperature.remove(i);
						i--;
						need2rewrite = true;
						}
					}
				}
			if(need2rewrite){
				MApp.BATTDATAHANDLER.writeList2File(entryArray_level, "0", entryArray_temperature, "1", true);
				}
			}
		
		/**
		 * Appends only when py differs from the last stored value, so a run of equal values keeps
		 * just its first entry; the first entry of an empty list is always added and is also
		 * written to storage under "0".
		 */
		public final synchronized void addEntry_Level(Date time, float py){
			if(entryArray_level.size() > 0){			
				if(py != entryArray_level.get(entryArray_level.size() - 1).py){
					ChartEntry ce = new ChartEntry(time, py);
					entryArray_level.add(ce);
					MApp.BATTDATAHANDLER.writeChartEntry2File(ce, "0", false);
					cleanupcounter++;
					}
				}else{
					ChartEntry ce = new ChartEntry(time, py);
					entryArray_level.add(ce);
					MApp.BATTDATAHANDLER.writeChartEntry2File(ce, "0", false);
					cleanupcounter++;
					}
			if(cleanupcounter == 20){
				cleanupEntrys();
				}
			}
		
		/**
		 * Bulk load path: no dedupe, no storage write and no cleanup count.
		 */
		private final void addEntry_Level(ArrayList<ChartEntry> ce){
			for(int i = 0; i < ce.size(); i++){
				entryArray_level.add(ce.get(i));
				}
			}
		
		/**
		 * Same rules as addEntry_Level, but for the temperature series and storage key "1".
		 */
		public final synchronized void addEntry_Temperature(Date time, float py){
			if(entryArray_temperature.size() > 0){
				if(py != entryArray_temperature.get(entryArray_temperature.size() - 1).py){
					ChartEntry ce = new ChartEntry(time, py);
					entryArray_temperature.add(ce);
					MApp.BATTDATAHANDLER.writeChartEntry2File(ce, "1", false);
					cleanupcounter++;
					}
				}else{
					ChartEntry ce = new ChartEntry(time, py);
					entryArray_temperature.add(ce);
					MApp.BATTDATAHANDLER.writeChartEntry2File(ce, "1", false);
					cleanupcounter++;
					}
			if(cleanupcounter == 20){
				cleanupEntrys();
				}
			}
		
		public final void addEntry_Temperature(ArrayList<ChartEntry> ce){
			for(int i = 0; i < ce.size(); i++){
				entryArray_temperature.add(ce.get(i));
				}
			}
		
		/**
		 * Changes the time span per step and redraws; the drag speed in the touch listener scales
		 * with it as well.
		 */
		public final void changeScale(int scale){
			this.scale = scale;
			invalidate();
			}
		
		public final int getScale(){
			return this.scale;
			}
		
		/**
		 * With steps_x 6 and rasterscale_x 8 this draws 49 vertical lines; with steps_y 20 and
		 * rasterscale_y 2 it draws 41 horizontal ones.
		 */
		private final void drawRaster(Canvas canvas){
			//X
			for(float x = 0; x <= steps_x * rasterscale_x; x++){
				canvas.drawLine(leftright_px + (rasterabstand_px / rasterscale_x) * x, top_px, leftright_px + (rasterabstand_px / rasterscale_x) * x, getHeight() - bottom_px, MChart81Config.paint_chartview_raster);
				}
			//Y
			for(float y = 0; y <= steps_y * rasterscale_y; y++){
				canvas.drawLine(leftright_px, getHeight() - bottom_px - (rasterabstand_py / rasterscale_y) * y, getWidth() - leftright_px, getHeight() - bottom_px - (rasterabstand_py / rasterscale_y) * y, MChart81Config.paint_chartview_raster);
				}
			}
		
		/**
		 * Labels the window end at right_border, then steps the passed date back by scale*10
		 * minutes for each tick; the caller's Date is changed, so this must come last in onDraw.
		 */
		private final void drawAxis(Canvas canvas, Date date){
			canvas.drawLine(leftright_px, getHeight() - bottom_px, getWidth() - leftright_px, getHeight() - bottom_px, MChart81Config.paint_chartview_axis);
			SimpleDateFormat df = null;
			if(PrefHandler3.isPref_graph_ampm()){
				df = new SimpleDateFormat("hh:mm aa", new Locale("en"));
				}else{
					df = new SimpleDateFormat("HH:mm");
					}
			SimpleDateFormat df2 = null;
			
			// Orientation 1 shows the year in the date row; other orientations show only day and
			// month.
			if(orientation == 1){
				df2 = new SimpleDateFormat("dd.MM.yyyy");
				}else{
					df2 = new SimpleDateFormat("dd.MM");
					}
			//DATUM
			Rect rect = new Rect();
			// The time label's height sets the vertical offset of both label rows and centers the
			// y labels on their ticks.
			MChart81Config.paint_chartview_axis_text.getTextBounds(df.format(date), 0, df.format(date).length(), rect);
			canvas.drawText(df.format(date), right_border, getHeight() + 5 - bottom_px + rect.height(), MChart81Config.paint_chartview_axis_text);
			canvas.drawText(df2.format(date), right_border, getHeight() + 5 - bottom_px + rect.height() * 2 + 2, MChart81Config.paint_chartview_axis_text);
			
			canvas.drawLine(right_border, getHeight() - bottom_px - 5, right_border, getHeight() - bottom_px + 5, MChart81Config.paint_chartview_axis);
						
			for(int i = 1; i <= steps_x; i++){
				// At scale 2 the six ticks read 20, 40, ... 120 minutes before the window end.
				date.setMinutes(date.getMinutes() - scale * 10);
				canvas.drawText(df.format(date), getWidth() - leftright_px - rasterabstand_px * i, getHeight() + 5 - bottom_px + rect.height(), MChart81Config.paint_chartview_axis_text);
				canvas.drawText(df2.format(date), getWidth() - leftright_px - rasterabstand_px * i, getHeight() + 5 - bottom_px + rect.height() * 2 + 2, MChart81Config.paint_chartview_axis_text);
				
				canvas.drawLine(right_border - rasterabstand_px * i, getHeight() - bottom_px - 5, right_border - rasterabstand_px * i, getHeight() - bottom_px + 5, MChart81Config.paint_chartview_axis);
				}
			
			//Y Achse links
			if(PrefHandler3.isPref_graph_show_leftAxis()){
			canvas.drawLine(leftright_px, top_px, leftright_px, getHeight() - bottom_px, MChart81Config.paint_chartview_axis);
			// prostep*steps_y is 100 in both orientations (5*20 or 10*10), matching max_y.
			int prostep = 10;
			if(orientation == 0){
				prostep = 5;
				}
			for(int i = 1; i <= steps_y; i++){
				String text = new Integer(prostep * i).toString();
				Rect bounds = new Rect(); 
				MChart81Config.paint_chartview_axis_text.getTextBounds(text, 0, text.length(), bounds);
				// The text is centered, so shifting it by half its width plus 5 puts it just left
				// of the axis.
				canvas.drawText(text, leftright_px - bounds.width() / 2 - 5, getHeight() - bottom_px + rect.height() / 2 - rasterabstand_py * i, MChart81Config.paint_chartview_axis_text);
				canvas.drawLine(leftright_px - 5, getHeight() - bottom_px - rasterabstand_py * i, leftright_px + 5, getHeight() - bottom_px - rasterabstand_py * i, MChart81Config.paint_chartview_axis);
				}
			}
			//Y Achse rechts
			if(PrefHandler3.isPref_graph_show_rightAxis()){
				canvas.drawLine(right_border, top_px, right_border, getHeight() - bottom_px, MChart81Config.paint_chartview_axis);
				int prostep = 10;
				if(orientation == 0){
					prostep = 5;
					}
				for(int i = 1; i <= steps_y; i++){
					String text = new Integer(prostep * i).toString();
					Rect bounds = new Rect(); 
					MChart81Config.paint_chartview_axis_text.getTextBounds(text, 0, text.length(), bounds);
					// Centered at right_border plus its full width, so its left edge sits half a
					// width right of the axis.
					canvas.drawText(text, right_border + bounds.width(), getHeight() - bottom_px + rect.height() / 2 - rasterabstand_py * i, MChart81Config.paint_chartview_axis_text);
					canvas.drawLine(right_border - 5, getHeight() - bottom_px - rasterabstand_py * i, right_border + 5, getHeight() - bottom_px - rasterabstand_py * i, MChart81Config.paint_chartview_axis);
					}
				}
			
			}
		
		/**
		 * Builds one path from the newest entry backwards, assuming the list is in time order with
		 * the newest entry last. Entries outside the plot are mostly skipped, and the parts of
		 * segments that run into the margins are painted over with the background afterwards.
		 */
		private final void drawGraph(Canvas canvas, ArrayList<ChartEntry> array, float value, Paint graph_paint, Paint point_paint){
			if(array.size() > 0){
				
				Path path = new Path();
				
				int lastPath = 0;
				
				// The newest entry is at or left of the left margin but now_x is inside: only the
				// segment from the now point to that entry is drawn.
				if(array.get(array.size()-1).px_scaled <= leftright_px && now_x > leftright_px){//oberes Limit erreicht ABER zum jetzt ist noch platz also linie zum jetzt ziehen
					path.moveTo(now_x, getScaledY(value));
					path.lineTo(array.get(array.size()-1).px_scaled, array.get(array.size()-1).py_scaled);
					}else{//oberes Limit nicht erreicht
					// The newest entry is inside the plot, so the path starts at the current value
					// and walks back from the newest entry.
					if(array.get(array.size() - 1).px_scaled < right_border){//aktuellster Punkt ist nicht ganz rechts, also den Startpunkt vom jetzt an gerechnet einzeichen
						path.moveTo(now_x, getScaledY(value));
						lastPath = array.size() -1;
						}else{//aktuellste Zeit ist BIS ganz rechts
							// The newest entries lie beyond the right border: the path starts at
							// the first entry past the border whose predecessor is at or before
							// it.
							for(int i = array.size() -1; i > 0; i--){//pfad anfangspoint bestimmen	
								if(array.get(i).px_scaled >= right_border && array.get(i-1).px_scaled <= right_border){	
									path.moveTo(array.get(i).px_scaled, array.get(i).py_scaled);
									lastPath = i;
									break;
									}
								}
							}										
					}
				
				for(int i = lastPath; i >= 0; i--){
					if(i > 0){
						// Crossing the left margin: both points are added so the line reaches the
						// edge; the mask at the end clips the overhang.
						if(array.get(i-1).px_scaled < leftright_px && array.get(i).px_scaled > leftright_px){
							path.lineTo(array.get(i).px_scaled, array.get(i).py_scaled);
							path.lineTo(array.get(i-1).px_scaled, array.get(i-1).py_scaled);
							}else{							
								if(array.get(i).px_scaled > leftright_px && array.get(i).px_scaled < right_border){
									path.lineTo(array.get(i).px_scaled, array.get(i).py_scaled);
								}
							}
						}else{
							if(array.get(i).px_scaled > leftright_px && array.get(i).px_scaled < right_border){							
								path.lineTo(array.get(i).px_scaled, array.get(i).py_scaled);
								}
							}
					}
				canvas.drawPath(path, graph_paint);
				//NOW X
				if(now_x <= right_border){
					canvas.drawCircle(now_x, getScaledY(value), 4, point_paint);
					}

				
			
				if(PrefHandler3.isPref_graph_show_points()){
					for(int i = 0; i < array.size(); i++){						
						if(array.get(i).px_scaled >= leftright_px && array.get(i).px_scaled <= right_border){
							canvas.drawCircle(array.get(i).px_scaled, array.get(i).py_scaled, 4, point_paint);
							}
						}
					}			
				
				// Covers both margins with the background, hiding path parts and points outside
				// the plot before drawAxis paints labels there.
				Paint paint = new Paint();
				paint.setColor(MChart81Config.color_chartview_background);
				
				canvas.drawRect(0, 0, leftright_px, getHeight() - bottom_px, paint);
				canvas.drawRect(1 + right_border, 0, getWidth(), getHeight() - bottom_px, paint);
				
				}else{
					
					// Empty series: only the current value is marked, and the right margin is
					// masked.
					canvas.drawCircle(now_x, getScaledY(value), 4, point_paint);
					
					Paint paint = new Paint();
					paint.setColor(MChart81Config.color_chartview_background);
					canvas.drawRect(1 + right_border, 0, getWidth(), getHeight() - bottom_px, paint);
				
					}
						
			
			}
		
		
		/**
		 * Maps 0 to the plot bottom and max_y to top_px; with draw_height 400, top_px 10 and y 25:
		 * 400 - 100 + 10 = 310.
		 */
		public final float getScaledY(float y){
			return draw_height - (draw_height / max_y) * y + top_px;
			}
				
		@Override
		protected void onDraw(Canvas canvas) {
			
			if (PrefHandler3.isPref_monitoring_enabled()) {
				if (!isInitialized) {
					Resources r = this.getResources();
					// Half the width of a full date label plus 5, so centered labels at either
					// plot edge fit into the margin.
					leftright_px = (getTextBound(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
							MChart81Config.paint_chartview_axis_text).width() + 5) / 2;
					top_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
					// Room for two label rows plus the 5 px and 2 px gaps that drawAxis uses.
					bottom_px = getTextBound("88:88", MChart81Config.paint_chartview_axis_text).height() * 2 + 5 + 2;//TXT HEIGHT + SPACES * 2
					
					draw_width = getWidth() - (leftright_px * 2);
					draw_height = getHeight() - top_px - bottom_px;
					
					// E.g. width 600 with margins of 40: draw_width 520, so about 86.7 px per
					// major step.
					rasterabstand_px = draw_width / steps_x;
					rasterabstand_py = draw_height / steps_y;
					
					right_border = getWidth() - leftright_px;
					
					// Green at the top fading to red at draw_height; the level line and its points
					// share this shader.
					MChart81Config.linearGradiant_graph_level = new LinearGradient(leftright_px, top_px, leftright_px, draw_height, Color.rgb(0, 255, 0), Color.rgb(255,0,0), Shader.TileMode.CLAMP);
					MChart81Config.paint_graph_level.setShader(MChart81Config.linearGradiant_graph_level);
					MChart81Config.paint_graph_point_level.setShader(MChart81Config.linearGradiant_graph_level);
					
					// For preference 1 the gradient ends 32% of draw_height above the bottom,
					// about where 32 on the 0..100 scale maps.
					if (PrefHandler3.getPref_temperature() == 0) {
						MChart81Config.linearGradiant_graph_temperature = new LinearGradient(leftright_px,
								draw_height / 2, leftright_px, draw_height, Color.rgb(255, 0, 0),
								Color.rgb(0, 0, 255), Shader.TileMode.CLAMP);
					} else {
						MChart81Config.linearGradiant_graph_temperature = new LinearGradient(leftright_px, 0,
								leftright_px, draw_height - ((draw_height / 100) * 32), Color.rgb(255, 0, 0),
								Color.rgb(0, 0, 255), Shader.TileMode.CLAMP);
						}
					MChart81Config.paint_graph_temperature.setShader(MChart81Config.linearGradiant_graph_temperature);
					MChart81Config.paint_graph_point_temperature.setShader(MChart81Config.linearGradiant_graph_temperature);

				}

				Date time = new Date();
				// Window end is now minus scrollpos_X minutes; Date normalizes negative minute
				// values across hours.
				time.setMinutes((int) (time.getMinutes() - scrollpos_X));

				// Scrolled past the present: snap back to the present and pin the now point to the
				// right border.
				if (time.getTime() > new Date().getTime()) { // Scrollposition rechts außen
					time = new Date();
					scrollpos_X = 0;
					now_x = right_border;

				} else {
					// abstand is negative; with scrollpos_X 30 it is -1,800,000 ms, putting now_x
					// 260 px past right_border when draw_width is 520.
					float abstand = time.getTime() - new Date().getTime();
					now_x = draw_width - (draw_width / milliS) * abstand + leftright_px;
				}

				for (int i = 0; i < entryArray_level.size(); i++) {
					// px_abstand is how many ms an entry lies before the window end;
					// ChartEntry.scaleX turns it into px_scaled.
					entryArray_level.get(i).px_abstand = time.getTime()
							- entryArray_level.get(i).time.getTime();
					entryArray_level.get(i).scaleX(milliS, draw_width, leftright_px, scale);
					
					// Y values are cached: they are recomputed only when py_scaled is -1 or on the
					// first draw.
					if (entryArray_level.get(i).py_scaled == -1 || !isInitialized) {//neu scalen
						entryArray_level.get(i).py_scaled = getScaledY(entryArray_level.get(i).py);
				
					}
					
				}

				for (int i = 0; i < entryArray_temperature.size(); i++) {
					entryArray_temperature.get(i).px_abstand = time.getTime()
							- entryArray_temperature.get(i).time.getTime();
					entryArray_temperature.get(i).scaleX(milliS, draw_width, leftright_px,
							scale);
					
					if(entryArray_temperature.get(i).py_scaled == -1 || !isInitialized){//neu scalen
						
						switch (PrefHandler3.getPref_temperature()) {
							case 0://Celsius
								entryArray_temperature.get(i).py_scaled = getScaledY(entryArray_temperature.get(i).py);
								break;
							case 1:// Fahrenheit
								double fh = entryArray_temperature.get(i).py * 1.8 + 32;
								// Converted and truncated to an int: 36.6 gives 97.88, which is
								// plotted as 97.
								entryArray_temperature.get(i).py_scaled = getScaledY(new Double(fh).intValue());
								break;
								}
						}
					}
				
				// DRAW EVERYTHING
				drawRaster(canvas);
				// Drawing order matters: raster first, then graphs whose margin masks cover the
				// raster edges, then the axis labels on top.
				if (PrefHandler3.isPref_graph_show_level()) {
					drawGraph(canvas, entryArray_level, level,
							MChart81Config.paint_graph_level,
							MChart81Config.paint_graph_point_level);
					}
				if (PrefHandler3.isPref_graph_show_temp()) {

					switch (PrefHandler3.getPref_temperature()) {
						case 0:// [°C]
							drawGraph(canvas, entryArray_temperature, temperature,
									MChart81Config.paint_graph_temperature,
									MChart81Config.paint_graph_point_temperature);
							break;
						case 1: {// [°F]
							// Converts the current value so the now point matches the converted
							// series.
							float fh = temperature * 1.8f + 32f;
							drawGraph(canvas, entryArray_temperature, fh,
									MChart81Config.paint_graph_temperature,
									MChart81Config.paint_graph_point_temperature);
							}
							break;
						}
					}
				// Last, because it moves time back and draws labels into the margins that
				// drawGraph masked.
				drawAxis(canvas, time);
				isInitialized = true;
			}else{
				// Monitoring disabled: the first two strings of the resource array are drawn
				// centered, one below the other.
				String[] messages = getResources().getStringArray(R.array.array_dialog_monitorPrefs_disabledMessage);
				canvas.drawText(messages[0], getWidth() / 2, getHeight() / 2, MChart81Config.paint_chartview_axis_text);
				canvas.drawText(messages[1], getWidth() / 2, getHeight() / 2 + getTextBound(messages[1], MChart81Config.paint_chartview_axis_text).height(), MChart81Config.paint_chartview_axis_text);
				}
						
						
			super.onDraw(canvas);
			}
		
		}
	
}
