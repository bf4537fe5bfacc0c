/*
 * Drives the real activities under Robolectric. addVideos seeds a FakeMediaProvider, start sets up
 * an activity and records its controller, and tapRow clicks a list row and then builds the player
 * from the intent VideoList fired. The tests then read VideoPlayer's fields and the
 * ShadowVideoView state. Both started and AppConstants are static, so isolation between tests
 * rests on leave clearing the controllers and on VideoList.onCreate replacing the video list.
 */
package com.telteza.nxvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowVideoView;

/** Each job of the player, from the media store through VideoList into VideoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * This is static so that Start, which has no test instance, shares it with the tests; leave
	 * empties it.
	 */
	static final ArrayList<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * The row URIs are kept in insertion order, so added.get(i) is assumed to be the URI of list
	 * row i.
	 */
	static final ArrayList<Uri> added = new ArrayList<Uri>();
	/**
	 * Set by open or by a test; video, playing and icon read it, so they need it set first.
	 */
	VideoPlayer player;

	/** Fills the host's media store with "title:milliseconds,..."; added holds the rows' URIs. */
	static void addVideos(String videos) {
		// Registers the fake provider under the media-store authority so that VideoList's query
		// and the inserts below reach it.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		added.clear();
		for (String video : videos.split(",")) {
			// "".split(",") yields one empty element, which is skipped here, so an empty string
			// adds no video.
			if (video.isEmpty())
				continue;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.TITLE, video.split(":")[0]);
			// An entry without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric
			// duration throws NumberFormatException.
			values.put(MediaStore.Video.Media.DURATION, Integer.parseInt(video.split(":")[1]));
			// insert returns the new row's URI; its last path segment is the id that VideoList
			// reads.
			added.add(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
		}
	}

	static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		// setup runs the lifecycle through resume; a null intent leaves Robolectric to build a
		// default one.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** What a row of the launcher's list shows: its title and its duration. */
	static String row(VideoList list, int row) {
		// The row view is built fresh from the adapter, so it does not depend on which rows the
		// ListView has laid out.
		View view = list.getListAdapter().getView(row, null, list.getListView());
		return ((TextView) view.findViewById(android.R.id.text1)).getText() + "  "
				+ ((TextView) view.findViewById(android.R.id.text2)).getText();
	}

	/** Taps a row of the launcher's list and opens the player that it starts. */
	static VideoPlayer tapRow(VideoList list, int row) {
		shadowOf(list.getListView()).performItemClick(row);
		// The intent is only recorded, not launched, so the player is built from it here and
		// tracked like any other activity.
		return start(VideoPlayer.class, shadowOf(list).getNextStartedActivity());
	}

	@After
	public void leave() {
		for (ActivityController<?> controller : started)
			controller.pause().stop().destroy();
		started.clear();
	}

	VideoPlayer open(int row) {
		// 125000 ms shows as 02:05, 3725000 ms as 01:02:05 in the player, and 5000 ms as 00:05.
		addVideos("Intro:125000,Trailer:3725000,Clip:5000");
		player = tapRow(start(VideoList.class, null), row);
		return player;
	}

	ShadowVideoView video() {
		return shadowOf(player.videoView);
	}

	String playing() {
		return video().getVideoURIString();
	}

	int icon() {
		// The created-from resource id shows which drawable the play button currently holds.
		return shadowOf(player.iv_play.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsEachVideoOfTheStoreWithItsDuration() {
		addVideos("Intro:125000,Trailer:3725000");
		VideoList list = start(VideoList.class, null);
		ListAdapter adapter = list.getListAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(2, AppConstants.videoDetails.size());
		// The id read from the store equals the inserted row's last path segment.
		assertEquals(Integer.parseInt(added.get(1).getLastPathSegment()), AppConstants.videoDetails.get(1).getId());
		// minutes past 59 are not carried into hours
		assertEquals("Trailer  62:05", row(list, 1));
		// 125000 ms is 125 s, which is 2 min 5 s.
		assertEquals("02:05", AppConstants.videoDetails.get(0).getDisplayDuration());
	}

	@Test
	public void emptyStoreListsNothingAndThePlayerPlaysNothing() {
		addVideos("");
		assertEquals(0, start(VideoList.class, null).getListAdapter().getCount());
		// Opened without a list tap and with an empty list, the player must leave the URI null and
		// the total time empty.
		player = start(VideoPlayer.class, null);
		assertNull(playing());
		assertEquals("", player.tvTotalTime.getText().toString());
	}

	@Test
	public void tappingARowPlaysItsVideo() {
		open(1);
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(added.get(1).toString(), playing());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		// 3725000 ms is 1 h 2 min 5 s; the player shows hours, unlike the list's 62:05.
		assertEquals("01:02:05", player.tvTotalTime.getText().toString());
		// The seek bar's maximum is the duration in milliseconds.
		assertEquals(3725000, player.sb_player.getMax());
	}

	@Test
	public void playButtonPausesThenResumes() throws Exception {
		open(0);
		// The first updater is kept so the test can check that it ends after the pause and resume.
		Thread first = player.pbarUpdater;
		player.iv_play.performClick();
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		assertEquals(R.drawable.pause, icon());
		assertFalse(player.playFlag);
		player.iv_play.performClick();
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(R.drawable.play_butt, icon());
		assertTrue(player.playFlag);
		// Resuming starts a new updater thread.
		assertTrue(((Thread) player.pbarUpdater).isAlive());
		// resumed before the first updater's next check: that one still ends
		first.join(3000);
		assertFalse(first.isAlive());
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() {
		open(0);
		// Previous at position 0 stays at 0, and next twice from 0 reaches 2, the last of three; a
		// further next stays at 2.
		player.iv_prv.performClick();
		assertEquals(0, AppConstants.currentPlayPos);
		assertEquals(added.get(0).toString(), playing());
		player.iv_next.performClick();
		player.iv_next.performClick();
		assertEquals(2, AppConstants.currentPlayPos);
		assertEquals(added.get(2).toString(), playing());
		// 5000 is the Clip video's duration in milliseconds.
		assertEquals(5000, player.sb_player.getMax());
		player.iv_next.performClick();
		assertEquals(2, AppConstants.currentPlayPos);
		assertEquals(added.get(2).toString(), playing());
		player.iv_prv.performClick();
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(added.get(1).toString(), playing());
	}

	@Test
	public void completionPlaysTheNextVideo() {
		open(0);
		// A null MediaPlayer is passed, so the completion listener must not use its argument.
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(1, AppConstants.currentPlayPos);
		assertEquals(added.get(1).toString(), playing());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
	}

	@Test
	public void updaterFollowsThePlayingPosition() throws Exception {
		open(1);
		// A one-element array lets the anonymous watcher record the thread that changed the text.
		final Thread[] setOn = new Thread[1];
		player.tvCurrentTime.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				setOn[0] = Thread.currentThread();
			}
		});
		// 3723000 ms is 1 h 2 min 3 s, which shows as 01:02:03.
		player.videoView.seekTo(3723000);
		long end = System.currentTimeMillis() + 5000;
		// The updater works on its own thread and posts to the main looper, which stays paused
		// until idled here; polling for up to 5 s waits for its next tick.
		while (!"01:02:03".equals(player.tvCurrentTime.getText().toString()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("01:02:03", player.tvCurrentTime.getText().toString());
		// The text must be set on the main thread, not by the updater thread directly.
		assertEquals(Looper.getMainLooper().getThread(), setOn[0]);
		assertEquals(3723000, player.sb_player.getProgress());
	}

	@Test
	public void releasingTheSeekBarSeeks() throws Exception {
		open(1);
		// paused, so that the updater ends and leaves the bar where it is set
		player.iv_play.performClick();
		((Thread) player.pbarUpdater).join();
		player.sb_player.setProgress(42000);
		// setProgress does not fire onStopTrackingTouch, so the listener is called directly; it
		// seeks to the bar's value, 42000 ms.
		shadowOf(player.sb_player).getOnSeekBarChangeListener().onStopTrackingTouch(player.sb_player);
		assertEquals(42000, player.videoView.getCurrentPosition());
	}

	MotionEvent touch(int action, float x) {
		// The arguments are downTime, eventTime, action, x, y = 10 and metaState.
		return MotionEvent.obtain(0, 0, action, x, 10, 0);
	}

	@Test
	public void touchTogglesPlayAndDragSeeks() throws Exception {
		open(1);
		// A touch-down at x = 300 pauses playback.
		player.videoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		// once paused, the updater ends and the seek bar stays at 0
		((Thread) player.pbarUpdater).join();
		player.videoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 280));
		// A drag from 300 to 280 is -20 px, giving -2000 ms, which is 100 ms per pixel.
		assertEquals(-2000, player.videoView.getCurrentPosition());
		player.videoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 350));
		// The result is +50 px from the down point, or +70 px from the last move added to -2000;
		// either way it gives 5000.
		assertEquals(5000, player.videoView.getCurrentPosition());
		player.videoView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 350));
		// Lifting the finger resumes playback.
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
	}

	@Test
	public void shareOffersTheAppByText() {
		open(0);
		player.iv_Share.performClick();
		// Share opens a chooser that wraps the ACTION_SEND intent, which is read back as its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(player.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The text is the message, a space and the app name, then a newline, a space and the
		// where-to-get-it line.
		assertEquals(player.getString(R.string.share_before_msg) + " " + player.getString(R.string.app_name) + "\n "
				+ player.getString(R.string.get_app_from), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fullscreenHidesTheOverlayUntilTheFlagsChange() {
		open(0);
		View decor = player.getWindow().getDecorView();
		player.bt_max.performClick();
		int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(flags, decor.getSystemUiVisibility());
		// The visibility listener is invoked by hand with both flags, and the overlay is then
		// hidden.
		shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(flags);
		assertEquals(View.INVISIBLE, player.rl_layer.getVisibility());
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		// With only the fullscreen flag, so navigation showing again, the overlay becomes visible
		// again.
		shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(View.VISIBLE, player.rl_layer.getVisibility());
	}

	@Test
	public void zoomPinsTheVideoToAllEdges() {
		open(0);
		player.ibZoom.performClick();
		// getRules is indexed by the layout verb constants; RelativeLayout.TRUE marks a rule that
		// is set.
		int[] rules = ((RelativeLayout.LayoutParams) player.videoView.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void lifecyclePausesResumesAndStops() throws Exception {
		open(0);
		// The controller is removed so that leave does not pause, stop and destroy it a second
		// time.
		ActivityController<?> controller = started.remove(started.size() - 1);
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		assertFalse(player.playFlag);
		((Thread) player.pbarUpdater).join();
		controller.resume();
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertTrue(player.playFlag);
		assertTrue(((Thread) player.pbarUpdater).isAlive());
		controller.pause().stop().destroy();
		// After destroy the video is stopped and playFlag stays false.
		assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
		assertFalse(player.playFlag);
	}

	@Test
	public void exitAdGetsItsUnitId() throws Exception {
		open(0);
		Field interstitial = VideoPlayer.class.getDeclaredField("interstitial");
		// setAccessible lets the test read the field whatever its access modifier.
		interstitial.setAccessible(true);
		assertEquals(player.getString(R.string.videoScreenExit),
				((com.google.android.gms.ads.InterstitialAd) interstitial.get(player)).getAdUnitId());
	}
}
