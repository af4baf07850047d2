/*
 * Shows changelog text read from the app's assets in a TextView. onCreate sets the layout id
 * inherited from MActivity and calls reinitialLayout before looking up the view, because
 * findViewById needs the content view to be in place.
 */
package de.pelrovik.android.ultimatebattery;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChangelogActivity extends MActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        layout = R.layout.changelog_layout;
        reinitialLayout();
        
        
        final TextView changelogText = (TextView) findViewById(R.id.TextView_ChangelogActivity_changelogText);
         
        changelogText.setText(readTxt2string());
    }
	
	
	private final String readTxt2string()
	{
        String path_infotext = "text/changelog.txt";
	        
		// A language setting of 0 selects the _de variant of the file, and any other value uses
		// the default file.
		if(PrefHandler3.getPref_language() == 0)
		{
			path_infotext = "text/changelog_de.txt";
		}
	        
	        
        String filecontent = "";
                
        BufferedReader br = null;
        try
    	{	
    		br = new BufferedReader(new InputStreamReader(getResources().getAssets().open(path_infotext), "utf-8"));
    		String line;
    		// Each line is appended with a newline, so non-empty text always ends in one. An
    		// IOException partway through returns what was read so far.
    		while ((line = br.readLine()) != null) 
    		{
    			filecontent += line +"\n";
    		}
    	}
    	catch(IOException e)
    	{
    		Log.i("File-Error:", e.toString());
    		e.printStackTrace(); 
    	}
    	finally
    	{
    		try 
    		{
    			br.close();
    			Log.i(br.toString(),"File closed.");
    		}
    		catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	}
		return filecontent;		
	}
}
