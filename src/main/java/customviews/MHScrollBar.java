/*
 * Draws a horizontal bar of 24 equal segments and lets the user pick a value by touching it. The
 * touch listener maps the finger's x position to value, clamps it and redraws. onDraw then paints
 * the segments up to value with the "on" gradient and the rest with the "off" gradient. The bar
 * redraws on every down and move event, but the listener hears the value only when the finger
 * lifts.
 */
package customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import de.pelrovik.android.ultimatebattery.R;

import java.util.EventListener;

//HorizontalScrollBar
public class MHScrollBar extends ImageView
{
	private OnScrollListener scrolllistener;
	
	public interface OnScrollListener extends EventListener
	{
	  	void onScroll(float value);
	}
	
	public void setOnScollListener(OnScrollListener listener) 
	{
	    scrolllistener = listener;
	}
	
	/**
	 * There are 24 segments, and value ranges over 1..24.
	 */
	private final float steps	= 24;
	/**
	 * Gap in pixels before each segment and after the last one, so 25 gaps share the width with
	 * the 24 segments.
	 */
	private final float space	= 5;
	
	public float value = 1;
	private boolean isInitialized= false;
	
	private final Paint paint 		= new Paint();
	
	private int color_bg_off 		= 0;
	private int color_fg_off 		= 0;
	private int color_bg_on 		= 0;
	private int color_fg_on 		= 0;
	
	private LinearGradient linearGradiant_on;
	private LinearGradient linearGradiant_off;
	
    public MHScrollBar(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MHScrollBar);

        // Each color falls back to 10 when the layout gives no such attribute.
        color_bg_off = a.getColor(R.styleable.MHScrollBar_bg_color_off, 10);
        color_fg_off = a.getColor(R.styleable.MHScrollBar_fg_color_off, 10);
        color_bg_on  = a.getColor(R.styleable.MHScrollBar_bg_color_on, 10);
        color_fg_on  = a.getColor(R.styleable.MHScrollBar_fg_color_on, 10);
        
        a.recycle();
        
		this.setOnTouchListener
		(
				// Create an anonymous implementation of OnTouchListener
				new View.OnTouchListener() 
				{
				
				    public boolean onTouch(View v, MotionEvent event)
				    {
				      switch (event.getAction())
				      {
				        case MotionEvent.ACTION_DOWN:

				        	// Maps x to 1 plus steps times the fraction of the width, and the
				        	// result stays fractional. On a 240 px view, x = 120 gives
				        	// 24/240*120+1 = 13, and x = 240 gives 25, which the clamp below cuts
				        	// to 24.
				        	value = (steps/(new Integer(v.getWidth()).floatValue()))*(event.getX())+1;
				        	
				        	if(value < 1) {value = 1;}
				        	if(value > steps){value = steps;}
				        	
				        	v.invalidate();

				          break;

				        case MotionEvent.ACTION_MOVE:
				        	
				        	value = (steps/(new Integer(v.getWidth()).floatValue()))*(event.getX())+1;
				        	
				        	if(value < 1) {value = 1;}
				        	if(value > steps){value = steps;}

				        	v.invalidate();
				          break;

				        case MotionEvent.ACTION_UP:

				        	value = (steps/(new Integer(v.getWidth()).floatValue()))*(event.getX())+1;
				        	
				        	if(value < 1) {value = 1;}
				        	if(value > steps){value = steps;}
				        	
				        	// Only lifting the finger reports the value, so a listener gets one
				        	// final value per gesture.
				        	scrolllistener.onScroll(value);
				        	v.invalidate();
				          break;
				      }
				      return true;
				    }
				  }
		);
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
    	// The gradients are built on the first draw, when the height is known, and are not rebuilt
    	// afterwards. Each runs from the foreground color at the top to the background color at
    	// half height and then mirrors back, so both edges get one color and the middle the other.
    	if(isInitialized == false)
    	{
            linearGradiant_on  = new LinearGradient(0, 0, 0, getHeight()/2, color_fg_on,  color_bg_on , Shader.TileMode.MIRROR);
            linearGradiant_off = new LinearGradient(0, 0, 0, getHeight()/2, color_fg_off, color_bg_off, Shader.TileMode.MIRROR);
            isInitialized = true;
    	}
    	

    	float space_free = new Integer(getWidth()).floatValue() - (steps+1)*space; 
    	

        // Example: a 365 px view leaves 365 - 25*5 = 240 px, so each segment is 10 px wide.
        // Segment i starts at i*5 + (i-1)*10, so segment 1 spans 5 to 15 and segment 2 spans 20 to
        // 30.
        float width = space_free/steps;
        
        paint.setShader(linearGradiant_on);
        for(int i = 1; i <= value; i++)
        {
        	canvas.drawRect((i*space + ((i-1)*width)), 0, (i*space + ((i-1)*width)+width), getHeight(), paint);
        }
        
        paint.setShader(linearGradiant_off);
        // Starts right after the last "on" segment. With value 13.4 the first loop paints segments
        // 1 to 13 and this one paints 14 to 24, so for a value in range each segment is drawn
        // once.
        for(int i = new Float(value).intValue()+1 ; i <= steps; i++)
        {
        	canvas.drawRect((i*space + ((i-1)*width)), 0, (i*space + ((i-1)*width)+width), getHeight(), paint);
        }
        
        super.onDraw(canvas);        
    }
}
