/*
 * Shows one video wallpaper as a looping ExoPlayer preview and lets the user download it and set
 * it as this app's live wallpaper. onCreate reads the WallpaperItem from the intent extras and
 * wires the floating buttons. It then starts ContentLengthTask, which fetches the server's content
 * length and hands over to setupVideoControls to set videoStatus from the local file size. Tapping
 * the action text runs applyWallpaper: with videoStatus "1" it opens the system live wallpaper
 * picker, otherwise VideoDownloadTask downloads the file and calls applyWallpaper again on
 * success. onActivityResult checks that the picker activated this app's service and records the
 * chosen item id. playVideo builds the preview player in onResume, and releasePlayer discards it
 * on pause or stop, saving position, window and play flag for the next build.
 */
package com.obvenex.autowallpaperchanger.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.obvenex.autowallpaperchanger.R;
import com.obvenex.autowallpaperchanger.utils.LiveWallpaperService4kWalls;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.helpers.AppConstants;
import app.helpers.AppUtils;
import app.helpers.PrefsHelper;

import app.wallpaper.db.FavoriteDatabase;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.listeners.DisableMusicClickListener;
import app.listeners.EnableMusicClickListener;

import locale.LocaleContextWrapper;

import model.WallpaperItem;

public class WallpaperDetailActivity4kWalls extends Activity {

	public ProgressBar progressBar;
	public CircularProgressBar circularProgress;
	public VideoView videoView;
	/**
	 * Byte length reported by the server, written on ContentLengthTask's background thread and
	 * read by setupVideoControls and by the download's progress division. It stays 0 until that
	 * task succeeds, and HttpURLConnection reports -1 when the length is unknown.
	 */
	public int videoContentLength;
	public WallpaperManager wallpaperManager;
	public ImageView previewImage, shareImage;
	public TextView actionText, titleText, randomNumberText;
	public WallpaperItem wallpaperItem;
	public AppUtils preferences;
	public Animation fabOpenAnimation, fabCloseAnimation, fabRotateClockAnimation, fabRotateAntiClockAnimation;
	public FloatingActionButton rootLiveFab, shareFab, favoriteFab, musicFab;
	public TextView shareText, favoriteText, musicText;
	/**
	 * Request code for the live wallpaper picker; onActivityResult acts only on results that carry
	 * this value.
	 */
	public final int requestCode = 1001;
	public WallpaperDetailActivity4kWalls activity;
	/**
	 * "1" means the whole video is on disk, so applyWallpaper goes straight to the picker; "0" or
	 * the initial empty string makes it start a download.
	 */
	public String videoStatus = "";
	public FavoriteDatabase favoritesManager;
	/**
	 * Kept so onBackPressed can refuse to leave while a download is pending or running.
	 */
	public VideoDownloadTask downloadTask;

	public PlayerView playerView;
	public SimpleExoPlayer player;
	public static final int defaultIndex = 0;
	/**
	 * playWhenReady, currentWindowIndex and playbackPosition are saved by releasePlayer and read
	 * by the next playVideo, so a rebuilt player resumes where the old one stopped.
	 */
	public boolean playWhenReady = true;

	public int currentWindowIndex;
	public long playbackPosition;

	public PlayerEventListener playerListener;
	public RelativeLayout videoFrame;
	/**
	 * Toggle flag read by the root button; every hide or show after onCreate updates it, so the
	 * next root tap does the opposite.
	 */
	public Boolean favoriteButtonsShown = true;

	@Override
	public void attachBaseContext(Context base) {
		// Wraps the base context before any resource is read, so every string and layout loaded by
		// this activity comes through LocaleContextWrapper's context.
		super.attachBaseContext(LocaleContextWrapper.wrap(base));
	}

	/**
	 * onStop and onPause test complementary conditions on Util.SDK_INT, so exactly one of them releases
	 * the player.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT > Build.VERSION_CODES.M) {
			releasePlayer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Util.SDK_INT <= Build.VERSION_CODES.M) {
			releasePlayer();
		}
	}

	/**
	 * When player is null, every path ends in playVideo, which builds a fresh player from the
	 * saved position. A non-null player can only reach the inner branch when Util.SDK_INT <= 23.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume", "onResume...");
		if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
			if (player != null) {
				Log.e("player 00", "000000");
				// A paused player is restarted in place. One already set to play is rebuilt
				// through playVideo, which releases it first and so keeps its position.
				if (!player.getPlayWhenReady()) {
					Log.e("startPlayer", "startPlayer");
					player.setPlayWhenReady(true);
					player.getPlaybackState();
					Log.e("player 11", "1111111");
				} else {
					playVideo(wallpaperItem.videoUrl);
					Log.e("player 22", "22222222");
				}

			} else {
				Log.e("player 33", "33333333");
				playVideo(wallpaperItem.videoUrl);
			}
		} else {
			Log.e("player 44", "4444444");
			// Reached with SDK above 23 and a player still held; playVideo releases it and builds
			// a new one at the same position.
			playVideo(wallpaperItem.videoUrl);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is locked to portrait only below API 26.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Window window = getWindow();
		// Drawing the system bar backgrounds and clearing translucent status are both needed for
		// setStatusBarColor to take effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
		// Keeps the screen on and lets the activity appear over the lock screen, turning the
		// screen on when it starts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_wallpaper_detail);

		preferences = new AppUtils(this);
		favoritesManager = new FavoriteDatabase(this);
		playerListener = new PlayerEventListener();
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a WallpaperItem under "wallpapersClass"; from here on
		// wallpaperItem is read without a null check.
		if (extras != null) {
			wallpaperItem = (WallpaperItem) extras.getSerializable("wallpapersClass");
		}

		wallpaperManager = WallpaperManager.getInstance(this);

		previewImage = (ImageView) findViewById(R.id.imgPreviewVideo);
		Glide.with(this).load(wallpaperItem.imageSmall).into(previewImage);

		activity = WallpaperDetailActivity4kWalls.this;

		fabCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_close);
		fabOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_open);
		fabRotateClockAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_clock);
		fabRotateAntiClockAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_rotate_anticlock);

		videoView = findViewById(R.id.videoView);
		progressBar = findViewById(R.id.progress_bar);
		circularProgress = findViewById(R.id.circularProgressBar);
		actionText = findViewById(R.id.text_view_button);
		titleText = findViewById(R.id.tvTitle);
		shareImage = findViewById(R.id.ivShare);
		randomNumberText = findViewById(R.id.txtRandomNumber);

		videoView.setMediaController(null);
		videoFrame = (RelativeLayout) findViewById(R.id.frameVideoView);
		rootLiveFab = (FloatingActionButton) findViewById(R.id.fabRootLive);
		shareFab = (FloatingActionButton) findViewById(R.id.fabShareLive);
		favoriteFab = (FloatingActionButton) findViewById(R.id.favAddToFavlive);
		musicFab = (FloatingActionButton) findViewById(R.id.fabEnableMusic);
		musicText = (TextView) findViewById(R.id.txtEnableMusic);
		favoriteText = (TextView) findViewById(R.id.txtAddToFavLive);
		shareText = (TextView) findViewById(R.id.txtShareLive);
		// Concatenating with "" turns a null preference into the text "null"; the value is only
		// logged.
		String selectedWallpaperId = "" + preferences.getStringPref(AppConstants.SELECTED_WALLPAPER_PREF);
		Log.e("Sel_Bord", selectedWallpaperId + "_");

		// getWallpaperInfo is null while a static wallpaper is set. The apply button is disabled
		// only when this app's live service is active and the stored selection equals this item's
		// imageId, so the running video is not offered again.
		if (wallpaperManager.getWallpaperInfo() != null) {
			if (wallpaperManager.getWallpaperInfo().getServiceName().equalsIgnoreCase(getString(R.string.live_wallpaper_service))) {
				if (!preferences.getStringPref(AppConstants.SELECTED_WALLPAPER_PREF).isEmpty()) {
					if (preferences.getStringPref(AppConstants.SELECTED_WALLPAPER_PREF).equalsIgnoreCase(wallpaperItem.imageId)) {
						disableApplyButton();
					}
				}
			} else {
				Log.e("Yess it is man", "No, not correct");
			}
		} else {
			Log.e("Yess it is man", "No,Its totally null");
		}

		// Buttons start expanded, which matches the initial favoriteButtonsShown of true.
		showFavoriteButtons();

		// Favorite state is read once here for the initial icon and label; toggleFavorite keeps
		// them in step afterwards.
		boolean isAddedtoFavorites = favoritesManager.isFavorite(wallpaperItem.imageId);

		if (isAddedtoFavorites) {
			favoriteFab.setImageResource(R.drawable.nav_like_black);
			favoriteText.setText(getString(R.string.added_fav));
		} else {
			favoriteText.setText(getString(R.string.add_fav));
			favoriteFab.setImageResource(R.drawable.nav_dislike_black);
		}

		if (PrefsHelper.getString(this, "music_status").equalsIgnoreCase("YES")) {
			musicText.setText(getString(R.string.disable_music));
			musicFab.setImageResource(R.drawable.nav_enable_music_black);
		} else {
			musicText.setText(getString(R.string.enable_music));
			musicFab.setImageResource(R.drawable.nav_disable_music_black);
		}

		// Offline, ContentLengthTask never runs, so setupVideoControls is never reached: the
		// action text gets no click listener and videoStatus stays empty for this visit.
		if (PrefsHelper.isConnected(this)) {
			new ContentLengthTask().execute();
		} else {
			String strInternetError = getResources().getString(R.string.internet_error);
			preferences.showShortToast(strInternetError);
		}

		// Each button and its label share one handler; favorite and share below follow the same
		// pattern.
		musicFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMusicDialog();
			}
		});

		musicText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMusicDialog();
			}
		});

		favoriteFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFavorite(WallpaperDetailActivity4kWalls.this);
			}
		});

		favoriteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFavorite(WallpaperDetailActivity4kWalls.this);
			}
		});

		shareFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareWallpaper();
			}
		});

		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareWallpaper();
			}
		});

		// Toggles the expandable share and favorite group and keeps favoriteButtonsShown in step
		// with it.
		rootLiveFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (favoriteButtonsShown) {
					hideFavoriteButtons();
					favoriteButtonsShown = false;
				} else {
					showFavoriteButtons();
					favoriteButtonsShown = true;
				}
			}
		});
	}

	/**
	 * Flips the current item's favorite state in FavoriteDatabase and updates icon, label and
	 * toast to match. It is static and takes the activity, which is why the listeners pass
	 * WallpaperDetailActivity4kWalls.this.
	 */
	public static void toggleFavorite(WallpaperDetailActivity4kWalls walls) {
		try {
			if (walls.favoritesManager.isFavorite(walls.wallpaperItem.imageId)) {
				walls.favoritesManager.removeFavorite(walls.wallpaperItem.imageId);
				walls.favoriteFab.setImageResource(R.drawable.nav_dislike_black);
				walls.preferences.showLongToast(walls.getString(R.string.remove_fav));
				walls.favoriteText.setText(walls.getString(R.string.add_to_fav));
			} else {
				walls.favoritesManager.addFavorite(walls.wallpaperItem);
				walls.favoriteFab.setImageResource(R.drawable.nav_like_black);
				walls.preferences.showLongToast(walls.getString(R.string.add_to_fav));
				walls.favoriteText.setText(walls.getString(R.string.added_fav));
			}
			// Collapses the group after either branch, so the next root tap expands it again.
			walls.hideFavoriteButtons();
			walls.favoriteButtonsShown = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether music should play; what each answer does is left to the two listeners, which
	 * receive this activity.
	 */
	public void showMusicDialog() {
		try {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);
			// The yes text goes with EnableMusicClickListener and the no text with
			// DisableMusicClickListener.
			builder.setTitle(R.string.str_music);
			builder.setMessage(R.string.str_music_desc);
			builder.setPositiveButton(R.string.yes, new EnableMusicClickListener(this));
			builder.setNegativeButton(R.string.no, new DisableMusicClickListener(this));
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (this.requestCode == requestCode && wallpaperManager.getWallpaperInfo() != null) {
				String serviceName = wallpaperManager.getWallpaperInfo().getServiceName();
				Log.e("Service Name", serviceName + "_");
				if (wallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName()) && wallpaperManager.getWallpaperInfo().getServiceName()
						.equalsIgnoreCase(getResources().getString(R.string.live_wallpaper_service))) {
					actionText.setText(getString(R.string.wallpaper_activated));
					preferences.putStringPref(AppConstants.SELECTED_WALLPAPER_PREF, wallpaperItem.imageId);
					disableApplyButton();
					if (favoriteButtonsShown) {
						hideFavoriteButtons();
						favoriteButtonsShown = false;
					}
					showSuccessDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("InflateParams")
	public void showSuccessDialog() {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			View layoutView = getLayoutInflater().inflate(R.layout.dialog_success_popup, null);
			dialogBuilder.setView(layoutView);
			AlertDialog alertDialog = dialogBuilder.show();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setOnKeyListener(new DialogKeyListener());
			TextView buttonCancel = (TextView) layoutView.findViewById(R.id.txtCancel);
			TextView buttonContinue = (TextView) layoutView.findViewById(R.id.txtContinue);

			buttonCancel.setOnClickListener(new CancelClickListener(alertDialog));
			buttonContinue.setOnClickListener(new ContinueClickListener(alertDialog));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			if (downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING)) {
				PrefsHelper.showToast(activity, getString(R.string.please_wait_download));
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			e.getMessage();
		}

		// Runs whether or not finish was called. If this app's live service is the wallpaper and
		// PLAYING_STATUS_PREF is 1, the service's shared player is started again. With a static
		// wallpaper getWallpaperInfo returns null, and the catch below ends this step.
		try {
			String strServiceName = wallpaperManager.getWallpaperInfo().getServiceName();
			if (strServiceName.equalsIgnoreCase(getString(R.string.live_wallpaper_service))) {
				if (preferences.getIntPref(AppConstants.PLAYING_STATUS_PREF) == 1 && LiveWallpaperService4kWalls.VideoPlayerHolder.player != null) {
					Log.e("playMediaPlayer", "isPlaying....");
					LiveWallpaperService4kWalls.VideoPlayerHolder.player.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Labels vanish at once while the buttons animate closed. setClickable(false) is needed
	 * because a view animation does not move a view's touch area. musicFab is left clickable.
	 */
	public void hideFavoriteButtons() {
		favoriteText.setVisibility(View.INVISIBLE);
		shareText.setVisibility(View.INVISIBLE);

		favoriteFab.startAnimation(fabCloseAnimation);
		shareFab.startAnimation(fabCloseAnimation);
		rootLiveFab.startAnimation(fabRotateAntiClockAnimation);

		favoriteFab.setClickable(false);
		shareFab.setClickable(false);
	}

	/**
	 * Reverse of hideFavoriteButtons; it also sets musicFab clickable, although the hide never
	 * disables it.
	 */
	public void showFavoriteButtons() {
		favoriteText.setVisibility(View.VISIBLE);
		shareText.setVisibility(View.VISIBLE);
		favoriteFab.startAnimation(fabOpenAnimation);
		shareFab.startAnimation(fabOpenAnimation);
		rootLiveFab.startAnimation(fabRotateClockAnimation);
		musicFab.setClickable(true);
		favoriteFab.setClickable(true);
		shareFab.setClickable(true);
	}

	/**
	 * Shares the bundled share_image drawable, not the video. The bitmap is inserted into
	 * MediaStore to get a content URI, which goes into an ACTION_SEND chooser with the app name
	 * and share text. Each share adds a new gallery entry.
	 */
	public void shareWallpaper() {
		try {
			Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.share_image);
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), source, "Image Description", null);
			Uri imageUri = Uri.parse(path);
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, imageUri);
			share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_description));
			share.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.setType("image/*");
			startActivity(Intent.createChooser(share, getString(R.string.app_name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the action text as done: filled background, white text and disabled, so a tap no
	 * longer reaches applyWallpaper.
	 */
	public void disableApplyButton() {
		actionText.setTextColor(getResources().getColor(R.color.colorWhite));
		actionText.setBackground(getResources().getDrawable(R.drawable.bg_textview_fill));
		actionText.setEnabled(false);
	}

	@SuppressLint("StaticFieldLeak")
	public class ContentLengthTask extends AsyncTask<String, Integer, String> {

		public File targetFile;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {

				String strFolderName = AppConstants.VIDEO_DIRECTORY;
				File file = new File(strFolderName);
				if (!file.exists()) {
					file.mkdirs();
				}

				// guessFileName derives the local name from the URL, so this task,
				// setupVideoControls, VideoDownloadTask and applyWallpaper all resolve to the same
				// file.
				String videoFileName = URLUtil.guessFileName(wallpaperItem.videoUrl, null, null);
				targetFile = new File(strFolderName, videoFileName);
				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... sUrl) {
			try {
				HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(wallpaperItem.videoUrl).openConnection());
				// Asking for identity encoding stops the server from compressing the response, so
				// the reported length equals the bytes the download will write.
				connection.setRequestProperty("Accept-Encoding", "identity");
				// If an exception is thrown, videoContentLength keeps its previous value, which is
				// 0 on the first visit.
				videoContentLength = connection.getContentLength();
				// Only the headers are needed, so the connection is closed without reading the
				// body.
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				Log.e("strVideoContent_True", videoContentLength + "_");
				setupVideoControls();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sets videoStatus by comparing the local file with the server length. Example: 5242880 bytes
	 * on disk against 5242880 reported gives "1". 1000000 on disk gives "0", and apply downloads
	 * again.
	 * An unknown length (0 or -1) also gives "0", or the empty file from ContentLengthTask would
	 * count as complete.
	 */
	public void setupVideoControls() {

		if (PrefsHelper.isConnected(activity)) {

			Log.e("Its video", "Its video");
			try {
				String videoFileName = URLUtil.guessFileName(wallpaperItem.videoUrl, null, null);
				File localVideoFile = new File(AppConstants.VIDEO_DIRECTORY, videoFileName);
				// File.length gives 0 for a missing file; the cast matches videoContentLength's
				// int type.
				int fileSizeInBytes = (int) localVideoFile.length();
				Log.e("fileSizeInBytes", fileSizeInBytes + "_" + localVideoFile.getPath());
				Log.e("strVideoContentLength", videoContentLength + "_");
				if (localVideoFile.exists()) {
					if (videoContentLength > 0 && fileSizeInBytes >= videoContentLength) {
						videoStatus = "1";
					} else {
						videoStatus = "0";
					}
				} else {
					videoStatus = "0";
				}
				actionText.setText(getString(R.string.set_as_wallpaper));

			} catch (Exception e) {
				e.printStackTrace();
			}
			String strVideoTitle = wallpaperItem.imageTitle;
			titleText.setText(strVideoTitle);
			// Fixed count text, not derived from the item.
			randomNumberText.setText("50M+");

		} else {
			PrefsHelper.showToast(activity, getString(R.string.internet_error));
		}
		// Listeners are attached even when offline, so applyWallpaper can still go straight to the
		// picker for a complete file, or report the connection error itself.
		actionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					applyWallpaper();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		shareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (PrefsHelper.isConnected(activity)) {
					shareWallpaper();
				} else {
					PrefsHelper.showToast(activity, getString(R.string.internet_error));
				}
			}
		});

	}

	@SuppressLint("StaticFieldLeak")
	public class VideoDownloadTask extends AsyncTask<String, String, String> {

		public File targetFile;
		public boolean mIsSuccess = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				String strFolderName = AppConstants.VIDEO_DIRECTORY;
				File file = new File(strFolderName);
				if (!file.exists()) {
					file.mkdirs();
				}
				String videoFileName = URLUtil.guessFileName(wallpaperItem.videoUrl, null, null);
				targetFile = new File(strFolderName, videoFileName);

				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(sUrl[0]);
				HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
				connection.connect();
				input = new BufferedInputStream(connection.getInputStream());
				// FileOutputStream truncates, so any partial earlier file is rewritten from the
				// start.
				output = new FileOutputStream(targetFile);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percent is taken against the length from ContentLengthTask: 2621440 of
					// 5242880 bytes gives 262144000 / 5242880 = 50. Multiplying in long before
					// dividing keeps whole percents without overflow.
					publishProgress("" + (int) ((total * 100) / videoContentLength));
					output.write(data, 0, count);
				}
				// Success is set before flush and close; if either throws, the catch resets it and
				// deletes the file.
				mIsSuccess = true;
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				mIsSuccess = false;
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
				// The partial file is removed, so a later setupVideoControls sees length 0 and
				// marks the video for download again.
				targetFile.delete();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the main thread for each published percent string.
			progressBar.setProgress(Integer.parseInt(progress[0]));
			actionText.setText(getString(R.string.downloading) + "(" + progress[0] + "%)");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressBar.setProgress(0);
				// A successful download chains into applyWallpaper with videoStatus "1", which
				// opens the picker right away.
				if (mIsSuccess) {
					videoStatus = "1";
					applyWallpaper();
				} else {
					videoStatus = "0";
					preferences.showShortToast(getString(R.string.network_err));
					actionText.setText(getString(R.string.set_as_wallpaper));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With videoStatus "1", saves the path, clears the video wallpaper if set and opens the live
	 * wallpaper picker. Otherwise it starts a download, and a successful download calls back into
	 * this method.
	 */
	public void applyWallpaper() {
		try {
			if (videoStatus.equalsIgnoreCase("1")) {
				try {
					String savedVideoPath = AppConstants.VIDEO_DIRECTORY + "/" + URLUtil.guessFileName(wallpaperItem.videoUrl, null, null);
					// The path under SELECTED_VIDEO_WALLPAPER_PATH is built from the same
					// directory and guessed name that the download wrote.
					PrefsHelper.putString(getApplicationContext(), "SELECTED_VIDEO_WALLPAPER_PATH", savedVideoPath);

					if (activity.getSharedPreferences("latestlovevideostatus", Context.MODE_PRIVATE).getBoolean("act_ad", true)) {
						Log.e("00", "00");
					} else {
						Log.e("33", "33");

					}

					try {
						WallpaperManager currentWallpaperManager = WallpaperManager.getInstance(activity);
						try {
							// If this app's live service is already the wallpaper, clear() resets
							// to the default wallpaper before the picker opens.
							if (AppUtils.isLiveWallpaperSet(LiveWallpaperService4kWalls.class)) {
								currentWallpaperManager.clear();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent pickWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
						// EXTRA_LIVE_WALLPAPER_COMPONENT preselects this app's service in the
						// system picker, and the outcome returns to onActivityResult under
						// requestCode.
						pickWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), LiveWallpaperService4kWalls.class.getCanonicalName()));
						startActivityForResult(pickWallpaper, requestCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (PrefsHelper.isConnected(activity)) {
					// A download starts only when online; the task is kept in downloadTask for
					// onBackPressed.
					actionText.setText(getString(R.string.downloading));
					downloadTask = new VideoDownloadTask();
					downloadTask.execute(wallpaperItem.videoUrl);
				} else {
					PrefsHelper.showToast(activity, getString(R.string.internet_error));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the preview for the video by playback state: idle and buffering show the preview image
	 * and spinner with the frame hidden, while ready and ended hide both and show the video frame.
	 */
	public class PlayerEventListener implements Player.Listener {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			String stateString;
			switch (playbackState) {
				case Player.STATE_IDLE:
					stateString = "ExoPlayer.STATE_IDLE      -";
					videoFrame.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
					circularProgress.setVisibility(View.VISIBLE);
					break;
				case Player.STATE_BUFFERING:
					stateString = "ExoPlayer.STATE_BUFFERING -";
					videoFrame.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
					circularProgress.setVisibility(View.VISIBLE);
					break;
				case Player.STATE_READY:
					stateString = "ExoPlayer.STATE_READY     -";
					previewImage.setVisibility(View.GONE);
					circularProgress.setVisibility(View.GONE);
					videoFrame.setVisibility(View.VISIBLE);
					break;
				case Player.STATE_ENDED:
					stateString = "ExoPlayer.STATE_ENDED     -";
					previewImage.setVisibility(View.GONE);
					circularProgress.setVisibility(View.GONE);
					videoFrame.setVisibility(View.VISIBLE);
					break;
				default:
					stateString = "UNKNOWN_STATE             -";
					break;
			}
			Log.e("com.obvenex.autowallpaperchanger.activity.WallpaperDetailActivity4kWalls", "changed state to " + stateString + " playWhenReady: " + playWhenReady);
		}
	}

	/**
	 * Builds a new player on every call, assigns it to player and starts it from playbackPosition
	 * and currentWindowIndex.
	 * A player still held, as after a pause without a stop, is released first.
	 */
	public void playVideo(String videoUrl) {

		Uri uri;
		releasePlayer();

		playerView = (PlayerView) findViewById(R.id.video_view);
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

		// Default renderers, track selector, load control and shared bandwidth meter.
		player = new SimpleExoPlayer.Builder(this).build();
		playerView.setPlayer(player);

		uri = Uri.parse(videoUrl);
		// The data source factory sends app_name as the user agent on its HTTP requests.
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(WallpaperDetailActivity4kWalls.this, getApplicationContext().getString(R.string.app_name));
		MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

		player.setPlayWhenReady(playWhenReady);
		// Seeking before prepare restores the saved position; with nothing saved yet, index and
		// position are 0 and playback starts at the beginning.
		player.seekTo(currentWindowIndex, playbackPosition);
		player.addListener(playerListener);

		// Prepare the player with the new source, keeping the position set above
		player.setMediaSource(mediaSource, false);
		player.prepare();

		// Playback is forced on whatever saved playWhenReady was applied above, and
		// REPEAT_MODE_ALL loops the single video.
		player.setPlayWhenReady(true);
		player.setRepeatMode(Player.REPEAT_MODE_ALL);

	}

	/**
	 * Saves position, window index and play flag before releasing, then sets player to null so
	 * onResume and playVideo can tell it is gone. A second call does nothing because player is
	 * already null.
	 */
	public void releasePlayer() {
		if (player != null) {
			playbackPosition = player.getCurrentPosition();
			currentWindowIndex = player.getCurrentWindowIndex();

			playWhenReady = player.getPlayWhenReady();

			// Release the player and everything attached to it
			player.release();
			player = null;
		}
	}
}
