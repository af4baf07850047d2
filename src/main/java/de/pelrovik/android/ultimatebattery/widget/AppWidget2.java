/*
 * Renders a battery picture: a colored bar cut from a mask bitmap and cropped to the current
 * level, then level, temperature and rest-time text, with the frame drawn on top.
 * createPowerbar_new paints each mask row with a gradient and records the first and last painted
 * rows in the static y_start and y_end, which onStart uses to map a level to a row. init must run
 * before any drawing, since it decodes the mutable mask and frame and sizes the reused output
 * bitmap.
 */
package de.pelrovik.android.ultimatebattery.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import de.pelrovik.android.ultimatebattery.MApp;
import de.pelrovik.android.ultimatebattery.PrefHandler3;
import de.pelrovik.android.ultimatebattery.R;
import de.pelrovik.android.ultimatebattery.StartupActivity;

//WIDGET: Layout 2
public class AppWidget2 extends AppWidgetProvider
{
    private static PendingIntent pendingIntent;
    /**
     * y_start is set only while it is still -1, so it keeps the first painted row of the first
     * scan in this process; y_end takes the last painted row of each scan.
     */
    private static float y_start = -1, y_end = -1;
    private static int color = 0;
    /**
     * A pixel with alpha above 200 counts as inside the mask.
     */
    private static int alpha_border = 200;
    private static int count_widgets = 0; 
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		count_widgets -= appWidgetIds.length;
		if(count_widgets == 0)context.stopService(new Intent(context, UpdateService.class));
		Log.i("Widget2","Deleted!");
		super.onDeleted(context, appWidgetIds);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
    {
		Intent touchIntent = new Intent(context, StartupActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, touchIntent, 0);
		context.startService(new Intent(context, UpdateService.class));
        super.onUpdate(context,appWidgetManager,appWidgetIds);
        count_widgets = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget2.class)).length;
    }
    
    //Updateservice that sets up and registers the receiver to listen to broadcasted intents and updates the widgets
    public static class UpdateService extends Service 
    {
        private AppWidget2Receiver awReceiver = null;
        private Bitmap bmp_Widget;
        private Bitmap bmp_battery_mutable, bmp_powerbar_mutable;
        /**
         * Starts false and turns true in createPowerbar_new, so onStart paints the mask at least
         * once.
         */
        private boolean powerbarcreated = false; 
        
		@Override
		public void onStart(Intent intent, int startId)
        {
        	Log.i("Widget2","Service started");
        	if(awReceiver == null)
        	{
        		awReceiver = new AppWidget2Receiver();
        		IntentFilter mIntentFilter = new IntentFilter();
	        			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	        			mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        		registerReceiver(awReceiver, mIntentFilter);
        	}

        	// Any missing bitmap triggers a full init, which decodes fresh copies of both
        	// drawables.
        	if(!isInitalized || bmp_battery_mutable == null || bmp_powerbar_mutable == null || bmp_Widget == null)init(this.getApplicationContext());
        	// A color change repaints the mask in place, drawing over the earlier gradient lines.
        	if(color != PrefHandler3.getPref_widgetColor() || !powerbarcreated){color = PrefHandler3.getPref_widgetColor(); createPowerbar_new(); }
            RemoteViews updateViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_layout_new);
            updateViews.setOnClickPendingIntent(R.id.widget_ImageView_BG, pendingIntent);
            
            Paint paint = new Paint();
        		  paint.setColor(Color.rgb(0, 0, 0));
        		  paint.setAntiAlias(true);
        	// The output bitmap is reused across starts, so it is cleared first.
        	bmp_Widget.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bmp_Widget);
            
            // level_draw = y_end - (y_end - y_start) * level / 100; e.g. y_start 10, y_end 110 and
            // level 30 give 80.
            float level_draw = y_end - ((y_end - y_start) / 100f * Values4Widgets.BATT_LEVEL_value);
            // Using the same rect as source and destination copies the bar in place from row
            // level_draw (truncated) down to the bottom, so a higher level shows more bar.
            Rect r_src = new Rect(0, new Float(level_draw).intValue(),bmp_powerbar_mutable.getWidth(), bmp_powerbar_mutable.getHeight()); 
            canvas.drawBitmap(bmp_powerbar_mutable, r_src, r_src, paint);

			paint.setTextAlign(Paint.Align.CENTER);
        	paint.setColor(Color.rgb(255, 0, 0));
            paint.setTextSize(18f);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setShadowLayer(4f, 0, 0, Color.rgb(255, 255, 255));
            
            // drawText takes a baseline: the level sits half a text size above the bar's middle,
            // the temperature half a text size below it, and the rest time one and a half below
            // it.
            canvas.drawText(Values4Widgets.getBATT_LEVEL_str(), bmp_Widget.getWidth()/2, y_end-((y_end-y_start)/2)-(paint.getTextSize()/2), paint);
            canvas.drawText(Values4Widgets.getBATT_TEMP_str(), bmp_Widget.getWidth()/2, y_end-((y_end-y_start)/2)+(paint.getTextSize()/2), paint); 
            // The dash stays when MApp.isBatteryLoading() is true or getBattery_restTime() is -1.
            String resttime = "-";
            if(!MApp.isBatteryLoading())
            {
                if(MApp.getBattery_restTime() != -1)resttime = MApp.millitohhmm(MApp.getBattery_restTimeNow());
            }
            
            canvas.drawText(resttime, bmp_Widget.getWidth()/2, y_end-((y_end-y_start)/2)+(paint.getTextSize()*1.5f), paint);
            // The frame is drawn last so it lies over the bar and the text.
            canvas.drawBitmap(bmp_battery_mutable, 0f, 0f, paint);
            
            updateViews.setBitmap(R.id.widget_ImageView_BG, "setImageBitmap", bmp_Widget);
			// Push update to the widgets
            try
            {
            	ComponentName thisWidget = new ComponentName(this, AppWidget2.class);
		        AppWidgetManager manager = AppWidgetManager.getInstance(this);
		        if(manager != null && updateViews != null)manager.updateAppWidget(thisWidget, updateViews);
            }
            catch (Exception ex){
				Log.e("Widget", "Update Service Failed to Start", ex); 
    		}
        } 

        @Override
        public void onDestroy()
        { 
        	if(awReceiver!=null) unregisterReceiver(awReceiver);
        	awReceiver = null; 
            super.onDestroy(); 
        } 
        
		private final void init(Context context)
        {
        	Log.i("new Init", "new Init");
        	MApp.PREFHANDLER.loadPrefsfromFile(context, false);
        	// copy(..., true) gives mutable ARGB_8888 bitmaps, which is needed because
        	// createPowerbar_new draws into the mask.
        	bmp_battery_mutable = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_battery).copy(Bitmap.Config.ARGB_8888, true);
        	bmp_powerbar_mutable = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_battery_mask).copy(Bitmap.Config.ARGB_8888, true);
        	color = PrefHandler3.getPref_widgetColor();
        	 // Runs after the mask is decoded and color is set, since it reads both.
        	 createPowerbar_new();
        	 bmp_Widget = Bitmap.createBitmap(bmp_battery_mutable.getWidth(), bmp_battery_mutable.getHeight(), Bitmap.Config.ARGB_8888);
        	isInitalized = true;
        }
		private boolean isInitalized = false;
		//Paints a gradient line into every row of the mask and remembers the first and last painted row
        private final void createPowerbar_new()
        {
        	// Rows without both a rising and a falling crossing get no line and leave y_start and
        	// y_end unchanged.
        	for(int y = 0; y < bmp_powerbar_mutable.getHeight();y++)
        	{
        		float x_start = -1, x_end = -1;
        		int temp = 0, x = 0;
        		while(x < bmp_powerbar_mutable.getWidth())
	            {
	            	int alpha = Color.alpha(bmp_powerbar_mutable.getPixel(x,y));
	            	// Rising crossing, e.g. alpha 150 then 230; temp starts at 0, so an opaque
	            	// pixel at x 0 also counts.
	            	if(temp <= alpha_border && alpha > alpha_border)x_start = x;
	            	// A falling edge needs an earlier alpha above 200, and that pixel already set
	            	// x_start, so x_start always comes first.
	            	if(temp > alpha_border && alpha <= alpha_border)x_end = x;
	            	temp = alpha;
	            	
	            	// The break paints only the first span of a row.
	            	if(x_start != -1 && x_end != -1)
	            	{
	    	            Paint paint = new Paint();
	    	        	paint.setColor(Color.rgb(0, 0, 0));
	    	        	// The gradient runs from black at x_start to the widget color at the
	    	        	// span's middle and is mirrored back to black at x_end; e.g. x_start 10
	    	        	// and x_end 50 put the color at 30.
	    	        	Shader gradientLineShader = new LinearGradient(/*Anfangspunkt:*/x_start,y,/*Endpunkt:*/x_end-((x_end-x_start)/2f),y,Color.BLACK,color,Shader.TileMode.MIRROR); 
	            		Canvas canvas = new Canvas(bmp_powerbar_mutable);
	    	        	paint.setShader(gradientLineShader);
	            		// Inset one pixel from each crossing pixel.
	            		canvas.drawLine(x_start+1, y, x_end-1, y, paint);
	            		if(y_start == -1)y_start = y;
	            		y_end = y;
	            		break;
	            	}
	            	x++;
	            }
        	}
        	powerbarcreated = true;
        }
       
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
    }
}
