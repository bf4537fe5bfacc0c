/*
 * Holds one video's id, title and duration in milliseconds, and works out its "mm:ss" label once,
 * in the constructor.
 */
package com.telteza.nxvideoplayer;

public class GetInfoVideo {
	 private int id;
	 String title;
	 int duration;
	 String displayDuration;
	 public int getId() {
			 return id;
	 }

	 public String getDisplayDuration() {
		 
		 return displayDuration;
	}
	public GetInfoVideo(int id, String title, int duration) {
		super();
		this.id=id;
		this.title = title;
		this.duration = duration;
		this.displayDuration=formatDuration(duration);
	}
	 
	public String getTitle() {
		return title;
	}
	
	
	public int getDuration() {
		return duration;
	}
	/**
	 * Turns milliseconds into whole seconds and splits them, so 754000 gives 754 s, that is 12 min
	 * 34 s, shown as "12:34". Minutes have no cap, so one hour shows as "60:00".
	 */
	public String formatDuration(int dur){
		int time=dur/1000,min=time/60,sec=time%60;
		String min1,sec1;
		min1=Integer.toString(min);
		sec1=Integer.toString(sec);
		if( min < 10 )
			min1="0"+Integer.toString(min);
		
		if( sec < 10 )
			sec1="0"+Integer.toString(sec);
		return min1+":"+sec1;
	}
	 
}
