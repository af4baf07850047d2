/*
 * Builds the rows of the settings list from a fixed array of titles, and each position has its own
 * meaning in getView. Subtexts and checkbox states are read from static PrefHandler3 getters. The
 * autostart and screen-update checkboxes write back through PrefHandler3 setters as soon as they
 * are toggled. Row views are reused through a ViewHolder stored in the view tag.
 */
package de.pelrovik.android.ultimatebattery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MArrayAdapter extends ArrayAdapter<String> { 
	  /**
	   * Caches the row's child views so a reused row needs no findViewById calls.
	   */
	  static class ViewHolder {
		    protected TextView textView;
		    protected TextView textView_subtext;
		    protected CheckBox checkbox;
		  }
		private final Activity context;
		private final String[] names;
		/**
		 * The order of names fixes what each position means in the switch, so reordering titles
		 * requires moving the matching cases.
		 */
		public MArrayAdapter(Activity context, String[] names) {
			super(context, R.layout.rowlayout, names);
			this.context = context;
			this.names = names;
		}
		  
		  
		  @Override 
		  public View getView(int position, View convertView, ViewGroup parent) {
		    View rowView = convertView;
		    
		    // Rows are recycled, so every case below resets the checkbox and listener state it
		    // relies on. A row whose subtext was removed (rows 5, 7, 9) is not reused.
		    if (rowView == null || ((ViewHolder) rowView.getTag()).textView_subtext.getParent() == null) {
		      LayoutInflater inflater = context.getLayoutInflater();
		      // With a null root the attach flag has no effect; the inflated row is returned
		      // unattached for the list to place.
		      rowView = inflater.inflate(R.layout.rowlayout, null, true);
		      // ViewHolder keeps the row's text views and checkbox
		      final ViewHolder viewHolder = new ViewHolder();
		      viewHolder.textView = (TextView) rowView.findViewById(R.id.label);
		      viewHolder.textView_subtext = (TextView) rowView.findViewById(R.id.subtext);
		      viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.pref_List_CheckBox);
		      rowView.setTag(viewHolder);
		    }
		 
		    // get holder back.
		    final ViewHolder holder = (ViewHolder) rowView.getTag();
		    // A recycled row's old listener must not see the setChecked below.
		    holder.checkbox.setOnCheckedChangeListener(null);
		    holder.textView.setText(names[position]);
		    
		    switch (position){
		    case 0:
		    	String[] languages = context.getResources().getStringArray(R.array.array_layout_prefs_languageList);
		    	// The stored language index is used directly as an array index, so it must lie
		    	// within the language array.
		    	holder.textView_subtext.setText(languages[PrefHandler3.getPref_language()]);
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;
		    case 1:
		    	holder.textView_subtext.setText(context.getString(R.string.string_layout_prefs_subtext_Autostart));
		    	// The checked state is restored while no listener is set, so it is not written
		    	// back as a change.
		    	holder.checkbox.setChecked(PrefHandler3.isPref_autostart());
		    	holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {PrefHandler3.setPref_autostart(isChecked,getContext());}
				});
		    	holder.checkbox.setVisibility(View.VISIBLE);
		    	break;
		    case 2:
		    	
		    	holder.textView_subtext.setText(context.getString(R.string.string_layout_prefs_subtext_ShowOnlyIfScreenOn));
		    	// Same pattern as row 1, but the setter takes no context.
		    	holder.checkbox.setChecked(PrefHandler3.isPref_updateScreen());
		    	holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {   
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {PrefHandler3.setPref_updateScreen(isChecked);
					
					};
				});
				
		    	
		    	
		    	holder.checkbox.setVisibility(View.VISIBLE);
		    	
		    	break;
		    case 3:
		    	holder.textView_subtext.setText(context.getString(R.string.string_layout_prefs_subtext_NotifySymbol));
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;
		    case 4:
		    	String[] temperatureUntits= context.getResources().getStringArray(R.array.array_layout_prefs_temperatureUntits);
		    	// The stored temperature index selects the unit label and must lie within that
		    	// array.
		    	holder.textView_subtext.setText(temperatureUntits[PrefHandler3.getPref_temperature()]);
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;
		    	
		    case 5:
		    	// Detaching the subtext lets the title stand alone. The null check makes a second
		    	// pass over an already stripped view harmless, and the check at the top of getView
		    	// keeps such a row from being reused.
		    	RelativeLayout rl=((RelativeLayout)holder.textView_subtext.getParent());
		    	if (rl!=null) {rl.removeView(holder.textView_subtext);}
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;

		    case 6:holder.textView_subtext.setText(context.getString(R.string.string_layout_prefs_subtext_monitoringSettings));
	    		holder.checkbox.setVisibility(View.INVISIBLE);
	    		break;

		    case 7:
		    	 rl=((RelativeLayout)holder.textView_subtext.getParent());
		    	if (rl!=null) {rl.removeView(holder.textView_subtext);}
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;

		    case 8:
		    	// Joins the contact text and the email string from resources on two lines.
		    	holder.textView_subtext.setText(context.getString(R.string.string_layout_prefs_subtext_Contact)+"\n"+"mail: "+context.getString(R.string.app_email));
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;
		    	
		    case 9: 
		    	 rl=((RelativeLayout)holder.textView_subtext.getParent());
		    	if (rl!=null) {rl.removeView(holder.textView_subtext);}
		    	holder.checkbox.setVisibility(View.INVISIBLE);
		    	break;
		    	
		    }
		    
		    
		    return rowView;
		  }
}
