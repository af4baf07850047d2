/*
 * Stores battery chart samples in one text file in the app's private files directory and reads
 * them back as ChartEntry lists. Each line has the form prefix:milliseconds:value, and the prefix
 * tells the series apart; createFakeDatas writes prefix 0 for a level series and 1 for a
 * temperature series. Writers delete the file first when asked to overwrite, then recreate it and
 * append. The reader counts the lines first, then parses that many and keeps those matching a
 * prefix.
 */
package de.pelrovik.android.ultimatebattery;

import android.content.Context;
import android.util.Log;

import customviews.ChartEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;

public class BattDataHandler 
{
	private static final String LOGPREFIX		= "BattDataHandler";
	private static final String DATAFILENAME 	= "battce.dat";
	/**
	 * Static, so it is shared by all instances and set by whichever constructor ran last. A
	 * constructor must run before any method uses it.
	 */
	private static File DATAFILE;
	
	
	public BattDataHandler(Context progcontext)
	{
		File root = progcontext.getFilesDir();
		DATAFILE  = new File(root, DATAFILENAME);
	}
	
		
	/**
	 * Returns true only when a new file was made. An existing file gives false, and so does an
	 * IOException, which is only logged.
	 */
	private final boolean createFileIfNotExist()
	{
		// Create the file if it does not exist yet.
		boolean created = false;
		try 
		{
			created = DATAFILE.createNewFile();
			if(created)
			{
				Log.i(LOGPREFIX,"New BattDataFile created!");
			}
			else
			{
				Log.i(LOGPREFIX,"BattDataFile allready exist! nothing created!");
			}
		} 
		catch (IOException e) 
		{
			Log.e(LOGPREFIX,e.getMessage());
		}
		return created;
	}
	
	
	public final void createFakeDatas(int daynumbers)
	{		
		//erzeuge daynumber mal 24 Stunden a 60 Minuten mit einem 10 Minuten Takt -> (24*60)/10Minuten = 144 Eintr?ge am Tag
		ArrayList<ChartEntry> ce_level 			= new ArrayList<ChartEntry>();
		long timeaktuell 		= new Date().getTime();
		
		// Makes one entry every 10 minutes over daynumbers days, 144 per day. With daynumbers = 2,
		// i runs 0, 10, ... 2870, giving 288 entries that start two days before now.
		for(int i = 0; i < (daynumbers*24*60); i=i+10)
		{
			// Level values fall in 1..99, because random*99+1 lies in [1, 100) and the cast
			// truncates. The temperature series below gets 1..49 the same way.
			ce_level.add(new ChartEntry(new Date(timeaktuell+(-(daynumbers*24L*60*60*1000))+i*1000L*60),(int)(Math.random()*99.+1.)));	
		}
		ArrayList<ChartEntry> ce_temp = new ArrayList<ChartEntry>();
		for(int i = 0; i < (daynumbers*24*60); i=i+10)
		{
			ce_temp.add(new ChartEntry(new Date(timeaktuell+(-(daynumbers*24L*60*60*1000))+i*1000L*60),(int)(Math.random()*49.+1.)));
		}
		writeList2File(ce_level, "0", ce_temp, "1",true);
	}
	
	public final void clear()
	{
		DATAFILE.delete();
	}

	public final void writeChartEntry2File(ChartEntry cs, String dataprefix, boolean overwrite_datafile)
	{
		if(overwrite_datafile) 
		{		
			DATAFILE.delete();
		}
		
		createFileIfNotExist();
		
		BufferedWriter br = null;
		
		try 
		{
			br = new BufferedWriter(new FileWriter(DATAFILE, true));
			// The value is truncated toward zero to an int, so any fraction is lost on disk.
			String source = dataprefix+":"+Long.toString(cs.time.getTime()) +":"+ Integer.toString(new Float(cs.py).intValue());
			br.write(source);
			br.newLine();
			br.flush();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try 
				{
					br.close();
				}
				catch (IOException io2) 
				{
				}
			}
		}
	}

	public final void writeList2File(ArrayList<ChartEntry> ce0, String dataprefix0, ArrayList<ChartEntry> ce1, String dataprefix1, boolean overwrite_datafile)
	{
		
		if(overwrite_datafile) 
		{		
			DATAFILE.delete();
		}
		
		createFileIfNotExist();
		
		BufferedWriter br = null;

		try 
		{
			br = new BufferedWriter(new FileWriter(DATAFILE, true));
			
			int i;
			
			// All of ce0 is written before ce1, so the two series form separate blocks in the
			// file.
			for(i = 0; i < ce0.size(); i++)
			{
				String source =  dataprefix0+":"+Long.toString(ce0.get(i).time.getTime()) +":"+ Integer.toString(new Float(ce0.get(i).py).intValue());
				br.write(source);
				br.newLine();
			}
			
			for(i = 0; i < ce1.size(); i++)
			{
				String source =  dataprefix1+":"+Long.toString(ce1.get(i).time.getTime()) +":"+ Integer.toString(new Float(ce1.get(i).py).intValue());
				br.write(source);
				br.newLine();
			}
			br.flush();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try 
				{
					br.close();
				}
				catch (IOException io2) 
				{
				}
			}
		}
	}


	private final int countEntrys()
	{
		int lines = 0;
		
		LineNumberReader lnr = null;
		
		try 
		{
			lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(DATAFILE)));
			
			while(lnr.readLine() != null);
			
			// The line count, so the reader below reads every line. A missing file gives 0.
			lines = lnr.getLineNumber();
			lnr.close();
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		return lines;
	}
	
	/**
	 * Unlike clear, which only deletes the file, this leaves an empty file behind.
	 */
	public final void deleteAllDatas()
	{
		DATAFILE.delete();
		createFileIfNotExist();
	}
	
	public final ArrayList<ChartEntry> readData2ChartEntry(String filterdataprefix)
	{
		// The file is read twice: once here to count its lines, then again below to parse exactly
		// that many.
		int entrys_count = countEntrys();
		
		ArrayList<ChartEntry> ce = new ArrayList<ChartEntry>();
		
		try (LineNumberReader lnr = new LineNumberReader(new InputStreamReader(new FileInputStream(DATAFILE))))
		{
			int i = 0;
			while(i < entrys_count)
			{
				String line = lnr.readLine();
				
				i++;
				
				// Every line is parsed before its prefix is checked. A malformed line in any
				// series therefore raises an exception, which ends the reading and returns the
				// entries gathered so far.
				String[] datas = line.split(":");
	
				Date time 	= new Date(Long.parseLong(datas[1]));
				int py		= Integer.parseInt(datas[2]);
				
				if(datas[0].compareTo(filterdataprefix) == 0)
				{	
						// An entry is kept only when its value differs from the last kept one, so
						// a run of equal values shrinks to its first time. For example, values 50,
						// 50, 49 keep only the first 50 and the 49.
						if(ce.size() >= 1)
						{
							if( new Float(ce.get(ce.size()-1).py).intValue() !=  py)
							{
								ce.add(new ChartEntry(time, py));
							}
						}
						else
						{
							ce.add(new ChartEntry(time, py));
						}
					
				}
			}
			return ce;
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		return ce;
	}
}
