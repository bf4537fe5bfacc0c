/*
 * Seeds the media store from the videos property, which adds nothing when unset, and opens
 * VideoList, then prints every row. If there is a row, it taps the first one and prints the
 * player's total time and URI, all through VideoPlayerTest's static helpers.
 */
package com.telteza.nxvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: puts -Dvideos="title:milliseconds,..." into the media store, launches the app
 * and prints what its screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		VideoPlayerTest.addVideos(System.getProperty("videos", ""));
		VideoList list = VideoPlayerTest.start(VideoList.class, null);
		ListAdapter adapter = list.getListAdapter();
		System.out.println("VideoList: " + adapter.getCount() + " videos");
		for (int row = 0; row < adapter.getCount(); row++)
			System.out.println("  " + VideoPlayerTest.row(list, row));
		if (adapter.getCount() > 0) {
			VideoPlayer player = VideoPlayerTest.tapRow(list, 0);
			System.out.println("VideoPlayer: total time " + player.tvTotalTime.getText() + ", playing "
					+ shadowOf(player.videoView).getVideoURIString());
		}
		// leave is called by hand because @After only runs for VideoPlayerTest's own tests; it
		// tears down both activities recorded in the shared started list.
		new VideoPlayerTest().leave();
	}
}
