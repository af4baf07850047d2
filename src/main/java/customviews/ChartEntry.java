/*
 * Holds one chart point, a time and a y value, plus screen positions that stay −1 until computed;
 * entries sort by time, earliest first.
 */
package customviews;

import java.util.Date;

public final class ChartEntry implements Comparable<ChartEntry>{
	
	public Date time;
	
	public long px_abstand=0;
	public float py=0f;
	
	public float px_scaled=-1;
	public float py_scaled=-1;
	
	public ChartEntry(Date time,float py){
		super();	
		this.time=time;
		this.py=py;		
	}
	
	public ChartEntry(){
		super();		
	}
	
	//Timewidth und ResizeFactor sind für X scaling
	public void scaleX(long milliS,float width,float left,int scale){
		// Width 100, left 0, milliS*scale 1000 and px_abstand 250 give 100 − 25 = 75.
		px_scaled=width-(width/(milliS*scale))*this.px_abstand+left;
	}
	

	public int compareTo(ChartEntry ce) {
		return this.time.getTime()<ce.time.getTime()?-1:
			(this.time.getTime()>ce.time.getTime()?1:0);
	}
	
	
	
}
