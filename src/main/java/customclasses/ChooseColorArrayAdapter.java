/*
 * Renders each spinner row, in both the closed view and the drop-down list, as a colored
 * background taken by position from a color array resource, through the shared getCustomView. An
 * entry equal to -99999 gets a vertical green-yellow-red gradient at reduced alpha instead of a
 * flat color.
 */
package customclasses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import de.pelrovik.android.ultimatebattery.R;

public class ChooseColorArrayAdapter extends ArrayAdapter<String> {

	private Context context = null;

	public ChooseColorArrayAdapter(Context con, int textViewResourceId, String[] objects) {
		super(con, textViewResourceId, objects);
		this.context = con;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a new row on every call and ignores convertView. The context must be an Activity or
	 * the cast fails, and the color array needs at least as many entries as the adapter has
	 * strings.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row = ((Activity) context).getLayoutInflater().inflate(R.layout.row, parent, false);
		LinearLayout llayout = (LinearLayout) row.findViewById(R.id.LinearLayout_ColorSpinnerRowBG);
		int[] colors = this.context.getResources().getIntArray(R.array.array_iic_colors);
		if (colors[position] != -99999) {
			llayout.setBackgroundColor(colors[position]);
		} else {
			llayout.setBackgroundDrawable(new DrawableGradient(new int[] {
					Color.GREEN,
					Color.YELLOW,
					Color.RED }, 0).SetTransparency(10));
		}
		return row;
	}

	// small helper class to draw custimizable gradient drawables
	private class DrawableGradient extends GradientDrawable {

		DrawableGradient(int[] colors, int cornerRadius) {
			super(Orientation.TOP_BOTTOM, colors);
			try {
				this.setShape(GradientDrawable.RECTANGLE);
				this.setGradientType(LINEAR_GRADIENT);
				this.setCornerRadius(cornerRadius);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Converts the percentage to an alpha with integer math: 10 gives 255 - 2550/100 = 255 -
		 * 25 = 230.
		 */
		public DrawableGradient SetTransparency(int transparencyPercent) { // give this a value 0-100. The higher, the less visible.	
			int transparency = 255 - (255 * transparencyPercent / 100);

			this.setAlpha(transparency);
			return this;
		}

	}

}
