/*
 * Holds shared static drawing settings for a chart view that other classes read by name: paints,
 * colors, stroke widths, gradients and layout parameters. The Paint objects are created with
 * default settings, and nothing in this class applies the listed colors or widths to them. They
 * only take effect where other code copies those values in.
 */
package customviews;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.widget.LinearLayout;

public class MChart81Config 
{
	//SytleConfig
	public static 	final Paint 	paint_chartview_raster 		= new Paint();
	public static 	final int   	color_chartview_raster 		= Color.rgb(0, 255, 255);

	public static 	final Paint 	paint_chartview_axis 		= new Paint();	
	public static 	final int   	color_chartview_axis 		= Color.rgb(0, 255, 0);
	public static 	final float 	axis_stroke_width 			= 3;
	
	public static 	final Paint		paint_chartview_axis_text 	= new Paint();
	public static 	final int   	color_chartview_axis_text	= Color.rgb(255, 64, 128);
	/**
	 * Not final, so any caller can change this vertical text offset, and every reader of the
	 * shared field sees the change.
	 */
	public static 	float 			chartview_axis_text_upspace = 0;

	public static 	final int  		color_chartview_background 	= Color.rgb(50, 50, 50);
	
	
	
	public static 	final Paint 	paint_graph_level 			= new Paint();
	public static 	final int		color_graph_level 			= Color.rgb(0, 255, 0);	
	public static 	final float 	graph_level_stroke_width 	= 3;
	public static 	final Paint 	paint_graph_temperature 	= new Paint();
	public static 	final int		color_graph_temperature 	= Color.rgb(0, 255, 0);
	public static 	final float 	graph_temperature_stroke_width 	= 3;
	
	public static 	final Paint 	paint_graph_point_level 			= new Paint();
	public static 	final int		color_graph_point 			= Color.rgb(0, 255, 0);
	public static 	final float 	graph_pointcircle_width 	= 4;
	public static 	final Paint 	paint_graph_point_temperature 	= new Paint();
	
	/**
	 * Both gradients stay null until something assigns them, so readers must allow for null.
	 */
	public static LinearGradient linearGradiant_graph_level = null;
	public static LinearGradient linearGradiant_graph_temperature = null;
	
	/**
	 * Each LayoutParams fills its parent in both directions, and as a single static instance it is
	 * shared by every view it is applied to.
	 */
	public static final LinearLayout.LayoutParams layoutParams_mainframe = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	public static final LinearLayout.LayoutParams layoutParams_chartview  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
}
