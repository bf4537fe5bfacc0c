/*
 * Static playlist and current index, shared across screens and changed by the player.
 */
package com.telteza.nxvideoplayer;

import java.util.ArrayList;

public class AppConstants {
	
	public static ArrayList<GetInfoVideo> videoDetails;
	public static int currentPlayPos = 0;
}
