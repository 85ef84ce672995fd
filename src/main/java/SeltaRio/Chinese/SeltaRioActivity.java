/*
 * Turns the whole screen into a scream button: a touch plays the chosen clip from its start, and
 * once the finger lifts, a delayed task pauses it where the clip would end. A settings panel
 * offers a clip list and a volume bar. While the panel is shown, touches do not scream; the
 * confirm button hides it, and a shake or the menu brings it back. The clip index and music-stream
 * volume are read from default shared preferences in onCreate and written back in onPause. One
 * MediaPlayer field is shared by the touch handler, the list preview and the delayed stop task.
 */
package SeltaRio.Chinese;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdView;

import com.mobclick.android.MobclickAgent;

public class SeltaRioActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener {
	
	public static final String TAG = "SeltaRio";
	
	/**
	 * Keys for the clip index and the music-stream volume index, read in getSound and written in
	 * setSound.
	 */
	private final String PREF_SOUND = "sound";
	private final String PREF_VOLUME = "volume";

	private SharedPreferences pref;

	private MediaPlayer player;
	private int currentSound;
	private int currentVolume;
	private int systemVolume;
	private AudioManager audioMgr;

	private Handler handler;

	/*
	 * UI related
	 */
	private SoundListAdapter adapter;

	private SeekBar volume_control_seekbar;
	private ListView sound_list;

	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;

	/*
	 * about info
	 */
	private String version = "3.2";

	
	/**
	 * Parallel to SOUNDS_TITLE: list row i plays SOUNDS[i], and currentSound indexes both, so the
	 * two arrays must keep the same length and order.
	 */
	private final int[] SOUNDS = { R.raw.woman_scream1, R.raw.woman_scream2,
			R.raw.child_scream1, R.raw.man_scream1, R.raw.horror_scream1,
			R.raw.scary_scream, R.raw.girl_scream, R.raw.cat_scream,
			R.raw.psycho_scream, R.raw.hawk_scream };

	private final String[] SOUNDS_TITLE = { "女声尖叫1", "女声尖叫2", "小孩尖叫", "男声尖叫",
			"恐怖尖叫1", "恐怖尖叫2", "女孩尖叫", "小猫尖叫", "痛苦尖叫", "老鹰尖叫" };

	/**
	 * Touch cycle state: 0 means ready, 1 means the finger is down and the clip is playing, and 2
	 * means released and waiting for stopScreamTask, which sets it back to 0.
	 */
	private int touchTimes = 0;
	/**
	 * Replaced by the clip's duration in initPlayer, which onCreate runs before any touch is
	 * handled.
	 */
	private int pause_interval = 1000;
	/**
	 * Starts true, so touches do not scream and the options menu is withheld until the confirm
	 * button sets it false.
	 */
	private boolean isSetting = true;
	/**
	 * Set in onDestroy so a stop task still queued in the handler leaves the released player
	 * alone.
	 */
	private boolean exit = false;
	private boolean hideAds = false;

	// ad related
	private DomobAdView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();

		/*
		 * init Sound
		 */
		initAudioMgr();
		
		// Needs audioMgr from the line above for the default volume, and must run before the
		// player, list and seekbar are built, because they read currentSound and currentVolume.
		getSound();

		/*
		 * init player
		 */
		initPlayer(SOUNDS[currentSound]);

		/*
		 * Init sound list
		 */
		initSoundList();

		/*
		 * Init Volume Control Seekbar
		 */
		initVolumeControlSeekbar();

		/*
		 * button
		 */
		findViewById(R.id.confirm_button).setOnClickListener(this);

		/*
		 * Dialog show
		 */
		checkPrompt();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener
				.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
					public void onShake() {
						popSettingView();
					}
				});
		
		// The ad view is added in code to this frame; the menu and the confirm button later toggle
		// its visibility.
		FrameLayout ad_zone = (FrameLayout) findViewById(R.id.ad_zone);
		adview = new DomobAdView(SeltaRioActivity.this, "YOUR_DOMOB_PUBLISHER_ID", "YOUR_DOMOB_PLACEMENT_ID", "320x50");
		ad_zone.addView(adview);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Applies the app's volume only while in the foreground; onPause puts back the level
		// the phone had when the app came to the foreground.
		systemVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		setStreamVolumn(currentVolume);
		
		// Registered here and unregistered in onPause, so a shake only reopens the settings while
		// the activity is in the foreground.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		setStreamVolumn(systemVolume);

		// Saves the clip index and volume on every pause, so the next onCreate restores them.
		setSound(); // record sound configuration
		mSensorManager.unregisterListener(mSensorListener);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		exit = true;
		releasePlayer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false suppresses the menu while the settings panel is up.
		return !isSetting;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(
					getResources().getText(R.string.str_ok), null);
			builder.setMessage(getResources().getText(R.string.about_info));
			builder.show();
			break;
		case R.id.menu_setting:
			popSettingView();
			break;
		case R.id.menu_hideAds:
			// popSettingView shows the ad again, so hideAds lets the confirm button hide it once
			// more afterwards.
			adview.setVisibility(View.GONE);
			hideAds = true;
			break;
		}

		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isSetting) {
				return true;
			}
			
			// Only a fresh cycle starts playback; a finger-down while touchTimes is 1 or 2 is
			// ignored until stopScreamTask resets it.
			if (touchTimes == 0) {
				touchTimes++;
				playSound();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Schedules the stop once per cycle and moves to 2, so further up events do nothing.
			if (touchTimes == 1) {
				stopPlaying();
				touchTimes++;
			}
			break;
		}

		return true;
	}

	private void popSettingView() {
		findViewById(R.id.main_view).setVisibility(View.VISIBLE);
		isSetting = true;
		adview.setVisibility(View.VISIBLE);
	}

	private void checkPrompt() {
		// The key is the version string, so the notes appear once for each version value and then
		// are turned off by writing false.
		boolean prompt = pref.getBoolean(version, true);

		if (prompt) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(
					getResources().getText(R.string.str_ok), null);
			builder
					.setTitle("更新日志");
			builder
					.setMessage("点击屏幕的任何地方，你的手机就会尖叫。你可以通过摇晃手机或者菜单选择声音。按\"返回\"键退出程序。开玩笑时请注意安全~\n\nv3.2\n\t-增加声音：老鹰尖叫\n\nv3.1\n\t-增加声音：痛苦尖叫\n\nv3.0\n\t-现在你可以在设置界面调节音量\n\t-增加声音：恐怖尖叫2\n\nv2.0\n\t-现在你还可以通过摇晃手机来选择声音,也可以通过\"菜单\"按钮->选择\"设置\"来设置声音.");

			builder.show();

			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(version, false);
			editor.commit();
		}
	}

	private void getSound() {
		// Defaults are the first clip and the stream's maximum volume.
		currentSound = pref.getInt(PREF_SOUND, 0);
		currentVolume = pref.getInt(PREF_VOLUME, audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}

	private void setSound() {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_SOUND, currentSound);
		editor.putInt(PREF_VOLUME, currentVolume);
		editor.commit();
	}

	private void initSoundList() {
		sound_list = (ListView) findViewById(R.id.sound_list);
		sound_list.setCacheColorHint(0);
		sound_list.setVerticalScrollBarEnabled(true);
		adapter = new SoundListAdapter(this);
		sound_list.setAdapter(adapter);
		sound_list.setSelection(currentSound);
		sound_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Redraws the rows so the check mark moves to the new position.
				if (currentSound != position) {
					currentSound = position;
					adapter.notifyDataSetInvalidated();
				}
				// Each click builds a fresh player, which releases the old one, and previews the
				// clip once at 30% volume.
				initPlayer(SOUNDS[currentSound]);
				player.setLooping(false);
				player.setVolume(0.3f, 0.3f);
				player.start();
			}
		});
	}

	private void initVolumeControlSeekbar() {
		volume_control_seekbar = (SeekBar) findViewById(R.id.volume_control_seekBar);
		volume_control_seekbar.setOnSeekBarChangeListener(this);
		volume_control_seekbar.setMax(audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume_control_seekbar.setProgress(currentVolume);
	}

	private void playSound() {
		if (player != null) {
			// Rewinds so each touch screams from the start, even after an earlier pause.
			player.seekTo(0);
			player.start();
		}
	}

	private void stopPlaying() {
		if (player != null) {
			// The delay is the part of the clip not yet played, so a short tap still plays the
			// whole scream once. Example: duration 3000 ms, released at 1200 ms gives a pause
			// after 1800 ms. A clip that has already ended gets its stop at once, so the next
			// touch screams again.
			handler.postDelayed(stopScreamTask, pause_interval
					- player.getCurrentPosition());
		}
	}

	private Runnable stopScreamTask = new Runnable() {
		public void run() {
			// Resets the touch cycle whether or not a pause follows, so the next touch can scream.
			touchTimes = 0;
			if (!exit) {
				// isPlaying is false when the clip has already finished on its own, and then no
				// pause is needed.
				if (player != null && player.isPlaying()) {
					if (BuildConfig.DEBUG) {
						Log.i(TAG, "pause player");
					}
					player.pause();
				}
			}
		}
	};

	private void initPlayer(int sound) {
		if (player != null) {
			releasePlayer();
		}

		player = MediaPlayer.create(this, sound);
		// stopPlaying subtracts the playback position from this length to time the pause.
		pause_interval = player.getDuration();
	}
	
	private void initAudioMgr() {
		this.audioMgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	}
	
	private void setStreamVolumn(int volume) {
		// Flag 0 changes the level without showing the system volume panel.
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	private void releasePlayer() {
		if (player != null) {
			try {
				// Exceptions from release are swallowed, so onDestroy and clip switches carry on.
				player.release();
			} catch (Exception e) {}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			// Stops a list preview that is still sounding, then restores full player volume so
			// screams are not at the 30% preview level.
			if (player.isPlaying()) {
				player.pause();
			}
			player.setVolume(1, 1);
			findViewById(R.id.main_view).setVisibility(View.INVISIBLE);
			isSetting = false;
			if (hideAds) {
				adview.setVisibility(View.GONE);
			}
			break;
		}
	}

	private class SoundListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SoundListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Caches the row's two views, so recycled rows skip the findViewById lookups.
		 */
		private class ItemHolder {
			TextView title;
			ImageView checkImg;
		}

		public int getCount() {
			return SOUNDS_TITLE.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ItemHolder itemHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sound_list_item, null);
				itemHolder = new ItemHolder();

				itemHolder.title = (TextView) convertView
						.findViewById(R.id.sound_name);
				itemHolder.checkImg = (ImageView) convertView
						.findViewById(R.id.check_img);

				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			itemHolder.title.setText(SOUNDS_TITLE[position]);
			// Both branches set the visibility, because a recycled row keeps the check mark state
			// of its previous position.
			if (currentSound == position) {
				itemHolder.checkImg.setVisibility(View.VISIBLE);
			} else {
				itemHolder.checkImg.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "volume: " + seekBar.getProgress());
		}
		// The volume is applied only when the thumb is released. The bar's max is the stream's
		// maximum index, so progress maps straight to it: progress 7 of 15 sets stream index 7.
		currentVolume = seekBar.getProgress();
		setStreamVolumn(currentVolume);
	}
}
