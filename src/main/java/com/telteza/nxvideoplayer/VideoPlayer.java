/*
 * Plays videos from the shared playlist in AppConstants, finding each one by its MediaStore id,
 * with play/pause, previous/next, a seek bar, drag-to-seek, sharing and a fullscreen toggle.
 * onCreate wires up the views and starts the entry at currentPlayPos through playVideo. The next
 * and previous buttons move that index and restart playback, and when a video ends, next is
 * clicked. A ProgressBarUpdater thread moves the seek bar and the time label once a second. It
 * loops only while playFlag is true and it is the instance held in pbarUpdater, so clearing the
 * flag or creating a new updater stops the old thread.
 */
package com.telteza.nxvideoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi") @TargetApi(16)
public class VideoPlayer extends Activity implements OnClickListener {
	ImageView iv_play,iv_next,iv_prv,iv_Share,iv_hide;
	/**
	 * Fullscreen plus hidden navigation flags; the visibility listener compares against this exact
	 * value.
	 */
	int uiOptions;
	RelativeLayout rl_layer;
	/**
	 * Read by the updater thread and written on the UI thread, hence volatile; false ends the
	 * updater loop.
	 */
	public volatile boolean playFlag;
	VideoView videoView;
	SeekBar sb_player;
	/**
	 * Duration of the current entry in ms; it becomes the seek bar maximum, so progress is in ms
	 * as well.
	 */
	int vDuration ;
	TextView tvCurrentTime,tvTotalTime;
	/**
	 * The latest updater; older threads see they are no longer this and exit.
	 */
	volatile ProgressBarUpdater pbarUpdater;
	
	private InterstitialAd interstitial;
	AdView mAdView;
	Button bt_max,ibZoom;
	View decorView;
	
	GetInfoVideo video_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		tvTotalTime=findViewById(R.id.tvTotalTime);
		tvCurrentTime=findViewById(R.id.tvCurrentTime);
		ibZoom=findViewById(R.id.ibZoom_videoPlayer);
		decorView = getWindow().getDecorView();
		
		
		try {
			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		 		
		try{
			
			interstitial = new InterstitialAd(this);
		    interstitial.setAdUnitId(getResources().getString(R.string.videoScreenExit));
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		videoView = findViewById(R.id.vv_videoPlayer);
		sb_player=findViewById(R.id.sb_player);
		
		iv_play=findViewById(R.id.iv_video_play);
		iv_play.setOnClickListener(this);
		iv_next=findViewById(R.id.iv_video_next);
		iv_next.setOnClickListener(this);
		iv_prv=findViewById(R.id.iv_video_prv);
		iv_prv.setOnClickListener(this);
		
		bt_max=findViewById(R.id.bt_videomax);
		
		bt_max.setOnClickListener(this);
		
		iv_Share=findViewById(R.id.iv_share_video_player);
		iv_Share.setOnClickListener(this);
		rl_layer=findViewById(R.id.rl_layer);
		
		// Pins the video view to all four parent edges, so it stretches to fill the layout.
		ibZoom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				
				videoView.setLayoutParams(params);
			}
		});
		
		decorView.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Hides the control overlay only when the flags equal uiOptions exactly, as set by
				// the max button; any other state, such as bars shown again, brings it back.
				if ((decorView.getSystemUiVisibility()) == uiOptions) {
					  rl_layer.setVisibility(View.INVISIBLE);
					}
					else {
					  rl_layer.setVisibility(View.VISIBLE);
					}
			}
		});
		
		videoView.setOnTouchListener(new OnTouchListener() {
	        // Raw screen position of the last ACTION_DOWN, kept between touch events to measure
	        // the drag.
	        int in_drag_x;
	        int in_drag_y;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 try {
	                            // Down and up/cancel each toggle play through the play button, so
	                            // a full tap toggles twice.
	                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                                Log.i(" MotionEvent ACTION_DOWN ", "X=" + event.getRawX() + "  Y=" + event.getRawY());
	                                in_drag_x = (int) event.getRawX();
	                                in_drag_y = (int) event.getRawY();
	                               iv_play.performClick();
	                            }
	                            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
	                            	 iv_play.performClick();
	                                Log.i(" MotionEvent ACTION_UP ", "X=" + event.getRawX() + "  Y=" + event.getRawY());
	                            }
	                           
	                            // horizontal drag seeks forward or backward
	                            if (in_drag_x < (int) event.getRawX())
	                            {
	                            	 // Each pixel dragged moves 100 ms from the seek bar's
	                            	 // progress, so a 30 px drag right from 5000 seeks to 8000. On
	                            	 // ACTION_DOWN the positions are equal and no seek happens.
	                            	 videoView.seekTo(sb_player.getProgress() + ((int)event.getRawX()-in_drag_x) * 100);

	                            }
	                            else if (in_drag_x > (int) event.getRawX()) {

	                            	videoView.seekTo(sb_player.getProgress()- ((in_drag_x - (int)event.getRawX() )* 100));
	                            }
	                           
						 }catch(Exception e) {e.printStackTrace();}
						return true;
					}
				});
		
		
		 

		try {
			
			// A null list or an index out of range throws here; the catch below skips playback and
			// keeps the screen open.
			video_info=AppConstants.videoDetails.get(AppConstants.currentPlayPos);
			String id= video_info.getId()+"";
			vDuration = video_info.getDuration();
			
			Log.i("Diration.","......."+vDuration);

				// Builds HH:MM:SS with hours wrapped at 24: 3723000 ms is 3723 s, giving 3 s, 62 %
				// 60 = 2 min and 1 h, so "01:02:03".
				int seconds = (vDuration / 1000) % 60;
			int minutes = ((vDuration / (1000*60)) % 60);
			int hours = ((vDuration / (1000*60*60)) % 24);
			String sec,mint,hour;
			if (seconds<10)
				sec="0"+seconds;
			else
				sec=seconds+"";
			if (minutes<10)
				mint="0"+minutes;
			else
				mint=minutes+"";
			if (hours<10)
				hour="0"+hours;
			else
				hour=hours+"";
			tvTotalTime.setText(hour+":"+mint+":"+sec);
			// The content URI is built by appending the entry's id to the MediaStore external
			// video URI.
			playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"+id);	
		} catch (Exception e) {
			e.printStackTrace();
		}


		sb_player.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the thumb is released; progress changes during the drag are
				// ignored.
				videoView.seekTo(seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

	}

	/**
	 * Stops any current video, starts the new URI and creates a fresh updater, which sets
	 * playFlag. The completion listener moves on through the next button, which at the end of the
	 * list leaves the index unchanged and plays nothing more.
	 */
	private void playVideo(String videoUri) {
		Uri uri = Uri.parse(videoUri);
		
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}

		videoView.setVideoURI(uri);
		
		videoView.start();
		
	    pbarUpdater = new ProgressBarUpdater();
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ends the current updater's loop before next starts a new one.
				playFlag=false;
				 iv_next.performClick();
				
			}
		});

		Log.i("mvp", "player started...");
	}

	@Override
	protected void onDestroy() {
		// Also called directly by previous/next to stop playback; clearing playFlag ends the
		// updater thread.
		super.onDestroy();
		playFlag=false;
		videoView.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
		playFlag=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch this runs right after onCreate, so the updater made by playVideo is
		// replaced here.
		videoView.start();
		// The updater ended when onPause cleared playFlag, so a fresh one takes over.
		pbarUpdater = new ProgressBarUpdater();
	
	}

	/**
	 * Polls the position once a second while playFlag is true and it is the latest updater, then
	 * updates the seek bar and, on the UI thread, the current time text.
	 */
	private class ProgressBarUpdater extends Thread {
		
		
		public ProgressBarUpdater() {
			// Must be set before start(), or run() exits at once. Any older updater ends at its next check.
			playFlag = true;
			// Set before start() so the new thread passes its identity check at once.
			pbarUpdater = this;
			start();
			Log.i("mvp", "Max Duration set to " + vDuration);
			// Max in ms matches getCurrentPosition, so progress maps straight onto the bar.
			sb_player.setMax(vDuration);

			Log.i("mvp", "Starting progress bar updater thread...");
		}

		@Override
		public void run() {
			// Both fields are volatile, so a change on the UI thread is seen at the next pass.
			while (playFlag && pbarUpdater == this) {
				
				Log.i("mvp", "current position is "
						+ videoView.getCurrentPosition());
				try {
					sb_player.setProgress(videoView.getCurrentPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// Same HH:MM:SS formatting as in onCreate, applied to the live position.
					int vCurrentPosition = videoView.getCurrentPosition();
					int seconds = (vCurrentPosition / 1000) % 60; 
					int minutes = ((vCurrentPosition / (1000*60)) % 60);  
					int hours = ((vCurrentPosition / (1000*60*60)) % 24); 
					   String sec,mint,hour;
					if (seconds<10)
						sec="0"+seconds;
					else
						sec=seconds+"";
					if (minutes<10)
						mint="0"+minutes;
					else
						mint=minutes+"";
					if (hours<10)
						hour="0"+hours;
					else
						hour=hours+"";
					final String text = hour+":"+mint+":"+sec;
					// Views may only be changed on the UI thread, so the label update is posted
					// there; text is final so the Runnable can capture it.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvCurrentTime.setText(text);
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					// Polls once a second. If interrupted it only logs, and the loop checks the
					// flags again.
					Thread.sleep(1000);
				} catch (Exception e) {
					Log.i("mvp",
							"progress bar updater thread interrupted.");
					
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_video_play:
			// Playing: pause and clear the flag, which ends the updater. Paused: resume and start
			// a new updater.
			if (playFlag) {
				iv_play.setImageResource(R.drawable.pause);
				videoView.pause();
				playFlag = false;

			} else {
				iv_play.setImageResource(R.drawable.play_butt);
				playFlag = true;
				videoView.start();
				pbarUpdater = new ProgressBarUpdater();

			}
			break;
		case R.id.iv_video_prv:
			try {
				// Decrements first, then checks the bound. At index 0 it goes to -1, and the else
				// branch puts it back to 0, so nothing changes.
				AppConstants.currentPlayPos=AppConstants.currentPlayPos-1;
				if(AppConstants.currentPlayPos>=0)
				{
					Log.d("AppConstants.currentPlayPos", AppConstants.currentPlayPos+"");
					video_info=AppConstants.videoDetails.get(AppConstants.currentPlayPos);
					String id= video_info.getId()+"";
					vDuration = video_info.getDuration();
					
					Log.i("Diration.","......."+vDuration);

					// Called directly to stop playback and clear playFlag. The old updater ends at
					// its next check, as playVideo starts a new one.
					onDestroy();
					iv_play.setImageResource(R.drawable.play_butt);
					playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"+id);	
					
				}else{
					AppConstants.currentPlayPos=AppConstants.currentPlayPos+1;
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case R.id.iv_video_next:
			try {
				// At the last of 5 entries, 4 becomes 5, the size check fails, and the else branch
				// puts it back to 4.
				AppConstants.currentPlayPos=AppConstants.currentPlayPos+1;
				Log.d("AppConstants.currentPlayPos", AppConstants.currentPlayPos+"");
				if(AppConstants.videoDetails.size()>AppConstants.currentPlayPos)
				{
					
					video_info=AppConstants.videoDetails.get(AppConstants.currentPlayPos);
					String id= video_info.getId()+"";
					vDuration = video_info.getDuration();
					
					Log.i("Diration.","......."+vDuration);
										
					onDestroy();
					iv_play.setImageResource(R.drawable.play_butt);
					playVideo(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"+id);	
					
				}else{
					AppConstants.currentPlayPos=AppConstants.currentPlayPos-1;
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case R.id.iv_share_video_player:
			try {
				// Shares only a plain text message built from string resources, through the system
				// chooser.
				String msg = getResources().getString(R.string.share_before_msg) +" " + getResources().getString(R.string.app_name) +"\n "+getResources().getString(R.string.get_app_from) ;
				
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, msg );
					startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title)));
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			
		case R.id.bt_videomax:
			try {
				Log.i("uiOptions", uiOptions+"");
				Log.i("decorView", decorView.getSystemUiVisibility()+"");
				// Applies fullscreen and hide-navigation; the visibility listener then hides the
				// overlay. With no break, control falls through to default, which only breaks.
				decorView.setSystemUiVisibility(uiOptions);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
	}
}
