/*
 * Reads the id, title and duration of every external-storage video from the media store into the
 * shared AppConstants.videoDetails list and, in the same order, into display rows, so that one
 * list position indexes both. A tap stores that position in AppConstants.currentPlayPos before
 * VideoPlayer starts, and VideoPlayer reads the same shared state.
 */
package com.telteza.nxvideoplayer;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * The launcher: fills AppConstants.videoDetails from the media store and lists each video's title
 * and mm:ss duration; a tap plays that row in VideoPlayer.
 */
public class VideoList extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is replaced on every onCreate, so a recreated activity rebuilds it instead of
		// appending duplicates.
		AppConstants.videoDetails = new ArrayList<GetInfoVideo>();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION };
		// There is no selection or sort order, so rows come in the provider's default order; a
		// null cursor leaves both lists empty.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column indexes follow the projection: 0 is the id, 1 the title and 2 the
				// duration in milliseconds.
				GetInfoVideo video_info = new GetInfoVideo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				AppConstants.videoDetails.add(video_info);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("title", video_info.getTitle());
				row.put("duration", video_info.getDisplayDuration());
				rows.add(row);
			}
			cursor.close();
		}
		setListAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "duration" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row position is also the index into videoDetails, because both lists were filled in
		// the same loop.
		AppConstants.currentPlayPos = position;
		startActivity(new Intent(this, VideoPlayer.class));
	}
}
