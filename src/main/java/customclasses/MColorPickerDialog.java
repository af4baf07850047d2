/*
 * Shows a modal color chooser. The constructor loads the dialog layout, swaps the layout's first
 * placeholder for a ColorBar sized from the given display width, and wires the OK and Cancel
 * buttons. ColorBar paints a hue-and-shade palette into a bitmap on its first draw. On each
 * touch-down it reads the pixel under the finger, stores it as the picked color and redraws. Each
 * redraw after the first adds a crosshair and copies the picked color into the dialog's preview
 * image; OK hands the current pick to the listener and closes, while Cancel only closes.
 */
package customclasses;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.pelrovik.android.ultimatebattery.R;

/**
 * Ein Dialog um Farben auszuwählen 
 *
 */
public class MColorPickerDialog extends Dialog {
	
	
	/**
	 * Receives the ARGB value of the picked color, once, when OK is pressed; the dialog closes
	 * right after.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	
	//Inner Class ColorBar
	//Zeichnet nach Touch ein Views
	private class ColorBar extends ImageView{
		
		/**
		 * Stays null until the first onDraw, when the view has a size, and is then reused, so a
		 * later size change keeps the old bitmap.
		 */
		private Bitmap bmp_colorbox=null;
		/**
		 * Starts as the dialog's initial color, so pressing OK without any touch returns that
		 * color unchanged.
		 */
		private int pickedColor=0;
		/**
		 * Last touch-down position in view pixels, used both to sample the bitmap and to center
		 * the crosshair.
		 */
		private float touch_x=0,touch_y=0;
		/**
		 * Used only to look up the preview ImageView in the dialog's layout.
		 */
		private Dialog parentDialog=null;
		
		//Ein Touch wird bearbeitet - Koordinaten setzen
		private final void setPointerAndRedraw(float x, float y){
			// Expects bmp_colorbox to exist already, which holds once the first onDraw has run;
			// the float coordinates are cut to whole pixels for getPixel.
			touch_x=x;
			touch_y=y;
			//Farbe setzen des neuen Punkts
			pickedColor=bmp_colorbox.getPixel(
					new Float(x).intValue()
					,new Float(y).intValue());
			// Triggers onDraw, which draws the crosshair at the new point and refreshes the
			// preview swatch.
			invalidate();
		}
		
		public ColorBar(Context context,Dialog parentDialog) {
			super(context);
			this.parentDialog=parentDialog;
			
			//Listener für ontouch
			this.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Only a touch-down picks a color; move and up events change nothing.
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							
							setPointerAndRedraw(event.getX(), event.getY());
							break;
						case MotionEvent.ACTION_MOVE:
							Log.i("Touched", "me");
							break;
						case MotionEvent.ACTION_UP:
							break;
					}
					// Returning false leaves the event unconsumed, so it still reaches the view's
					// own touch handling.
					return false;
				}
			});
	        
				
			
		}
		
		
		private final Bitmap getColorBoxBitmap(){
			// Sized to the view at the time of the first draw, in ARGB_8888 so getPixel returns
			// full 8-bit channels.
			Bitmap bitmap=Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas= new Canvas(bitmap);
			Log.i("ONDRAW", "drawColorBox");
			
			// Layout from top to bottom is a 15-pixel gray strip, then hue columns fading from
			// white, then the same hues fading to black; for height 400 that is gray 0–15,
			// white-to-hue 15–215 and hue-to-black 215–400.
			int grayscale_height=15;
			
			//Graustufen zeichnen.				
			LinearGradient gradient_gray=new LinearGradient(0,0,this.getWidth(),0,
					Color.WHITE,Color.BLACK, Shader.TileMode.REPEAT);
			
			Paint paint=new Paint();		
			paint.setDither(true);
			paint.setShader(gradient_gray);
			// White at the left edge to black at the right, so the strip offers the grays.
			canvas.drawRect(0, 0, this.getWidth(), grayscale_height, paint);					
			
			// Each of the five hue bands is width/5 pixels, truncated. At width 503 that gives
			// 100, and the last band also takes the rest: columns 400 to 502.
			int color_width=new Float(this.getWidth()/5f).intValue();		
			int color_start_y=grayscale_height;
			// Bottom of the light half lies half the height below the gray strip, leaving height/2
			// − 15 pixels for the dark half.
			int color_end_y=new Float(this.getHeight()/2f+grayscale_height).intValue();
			
			
			int x;
			//Farben 1. Fünftel
			for(x=0;x<color_width;x++){
				int r=255;
				int g=new Float(255f/color_width*x).intValue();
				int startcolor=Color.rgb(r, g, 0);
				// Each column is its own vertical gradient from white at the top of the band to
				// the hue at its bottom; equal x endpoints mean the shade depends only on y.
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, color_end_y, 
						Color.WHITE,startcolor, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x, color_start_y, x, color_end_y, paint);	
			}
			
			//2. Fünftel
			int color_start=color_width;
			// Yellow to green: red falls from 255 while green stays full.
			for(x=0;x<color_width;x++){
				int r=new Float(255f-255f/color_width*x).intValue();
				int g=255;
				int startcolor=Color.rgb(r, g, 0);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, color_end_y, 
						Color.WHITE,startcolor, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				// The gradient was built at the local x, which still matches because a vertical
				// gradient ignores x; only the line is shifted by color_start.
				canvas.drawLine(x+color_start, color_start_y, x+color_start, color_end_y, paint);	
			}
			
			//3. Fünftel
			color_start=color_width*2;
			// Green to cyan: blue rises while green stays full.
			for(x=0;x<color_width;x++){
				int r=0;
				int g=255;
				int b=new Float(255f/color_width*x).intValue();
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, color_end_y, 
						Color.WHITE,startcolor, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, color_end_y, paint);	
			}
			
			//4. Fünftel
			color_start=color_width*3;
			// Cyan to blue: green falls while blue stays full.
			for(x=0;x<color_width;x++){
				int r=0;
				int g=new Float(255f-255f/color_width*x).intValue();
				int b=255;
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, color_end_y, 
						Color.WHITE,startcolor, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, color_end_y, paint);	
			}
			
			//5. Fünftel
			color_start=color_width*4;
			// Blue to magenta over all remaining columns, so truncation never leaves a gap at the
			// right edge; red steps by 255 over this band's own width.
			for(x=0;x<this.getWidth()-color_start;x++){
				int r=new Float(255f/(this.getWidth()-color_start)*x).intValue();
				int g=0;
				int b=255;
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, color_end_y, 
						Color.WHITE,startcolor, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, color_end_y, paint);	
			}
						
			
			
			//Black Gradient
			color_start_y=new Float(this.getHeight()/2f+grayscale_height).intValue();
			
			//Farben 1. Fünftel
			for(x=0;x<color_width;x++){
				int r=255;
				int g=new Float(255f/color_width*x).intValue();
				int startcolor=Color.rgb(r, g, 0);
				// Same hue for this column as in the light half, but the gradient now runs from
				// the hue at the band's top to black at the view's bottom edge, so the lower half
				// gives the darker shades.
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, this.getHeight(), 
						startcolor,Color.BLACK, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x, color_start_y, x, this.getHeight(), paint);	
			}
			
			//2. Fünftel
			color_start=color_width;
			for(x=0;x<color_width;x++){
				int r=new Float(255f-255f/color_width*x).intValue();
				int g=255;
				int startcolor=Color.rgb(r, g, 0);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, this.getHeight(), 
						startcolor,Color.BLACK, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, this.getHeight(), paint);	
			}
			
			//3. Fünftel
			color_start=color_width*2;
			for(x=0;x<color_width;x++){
				int r=0;
				int g=255;
				int b=new Float(255f/color_width*x).intValue();
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, this.getHeight(), 
						startcolor,Color.BLACK, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, this.getHeight(), paint);	
			}
			
			//4. Fünftel
			color_start=color_width*3;
			for(x=0;x<color_width;x++){
				int r=0;
				int g=new Float(255f-255f/color_width*x).intValue();
				int b=255;
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, this.getHeight(), 
						startcolor,Color.BLACK, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, this.getHeight(), paint);	
			}
			
			//5. Fünftel
			color_start=color_width*4;
			// The last band again takes all leftover columns, matching the light half column for
			// column.
			for(x=0;x<this.getWidth()-color_start;x++){
				int r=new Float(255f/(this.getWidth()-color_start)*x).intValue();
				int g=0;
				int b=255;
				int startcolor=Color.rgb(r, g, b);
				LinearGradient gradient =new LinearGradient(x, color_start_y, x, this.getHeight(), 
						startcolor,Color.BLACK, Shader.TileMode.REPEAT);
				paint.setDither(true);
				paint.setShader(gradient);
				canvas.drawLine(x+color_start, color_start_y, x+color_start, this.getHeight(), paint);	
			}		
			
			
			// Returned to onDraw, which keeps it for all later draws and for color sampling.
			return bitmap;
			
		}
		
		/**
		 * Draws a gray crosshair of four 8-pixel arms with a 4-pixel gap that leaves the touch
		 * point itself uncovered, then updates the preview swatch.
		 */
		private void drawPointer(Canvas canvas){
			Paint paint=new Paint();
			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4f);
			canvas.drawLine(touch_x-10, touch_y, touch_x-2, touch_y, paint);
			canvas.drawLine(touch_x+2, touch_y, touch_x+10, touch_y, paint);
			canvas.drawLine(touch_x, touch_y-10, touch_x, touch_y-2, paint);
			canvas.drawLine(touch_x, touch_y+2, touch_x, touch_y+10, paint);

			
			// The swatch is refreshed on each draw after the first, not at touch time, so it
			// follows the crosshair.
			ImageView iv=(ImageView)parentDialog.findViewById(R.id.Imageview_PickedColor);
			iv.setBackgroundColor(pickedColor);
		}
		

		@Override
		    protected void onDraw(Canvas canvas) {
			 Log.i("ONDRAW", "ONDRAW");
			 //Bitmap wurde schon erstellt und muss nicht neu erzeugt werden
			 if(bmp_colorbox==null){
				 bmp_colorbox=getColorBoxBitmap();
				 canvas.drawBitmap(bmp_colorbox, 0, 0, new Paint());
			 }else{
				 canvas.drawBitmap(bmp_colorbox, 0, 0, new Paint());
				 drawPointer(canvas);
			 }
		        
			 super.onDraw(canvas);
		        
		 }
		
	}
	
	
	/**
	 * Standard Colorpicker Dialog 
	 */
	public MColorPickerDialog(final Context context, final OnColorChangedListener listener, int display_width,int initial_color) {
		super(context);
		// Kept for the click listeners, where this would refer to the listener object.
		final MColorPickerDialog dialog=this;	
		
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.color_picker_dialog);
		
		//Umrechnen von pixel
		int dip_wh=new Float(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, display_width-20, 
				context.getResources().getDisplayMetrics())).intValue();
		
		
		//Add Color Picker
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.LinearLayout_ColorPicker);
		//Label löschen
		ll.removeViewAt(0);
		// With the pixel unit applyDimension returns the number as given, so a display width of
		// 480 gives 460 pixels for both sides of the picker area.
		ll.setMinimumWidth(dip_wh);
		ll.setMinimumHeight(dip_wh);
		
		// Filling the parent lets the ColorBar take the picker area's size, which the palette
		// bitmap adopts on the first draw.
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		params.gravity=Gravity.CENTER;
		
		// Built as an inner instance of this dialog, which it also receives as parentDialog for
		// the preview lookup.
		final ColorBar cb=this.new ColorBar(context,this);
		cb.pickedColor=initial_color;
		// Index 0 is the slot the removed label held.
		ll.addView(cb,0,params);		
		
		//Setze Canvas View mit initial Color
		ImageView iv= (ImageView) findViewById(R.id.Imageview_PickedColor);
		// Shows the initial color before any touch, since drawPointer first updates the swatch
		// only on a later redraw.
		iv.setBackgroundColor(initial_color);
		
		Button button_Cancel=(Button)findViewById(R.id.Button_Colorpicker_Cancel);
		button_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();		
			}			
		});
		
		Button button_OK=(Button)findViewById(R.id.Button_Colorpicker_OK);	
		button_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the ColorBar's pick at click time, so the last touch-down before OK wins.
				listener.colorChanged(cb.pickedColor);
				// Both buttons close through cancel, so any cancel listener on the dialog also
				// runs after OK.
				dialog.cancel();		
			}			
		});
	}

}
