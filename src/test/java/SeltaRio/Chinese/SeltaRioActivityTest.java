/*
 * Drives SeltaRioActivity under Robolectric through the behaviour a user sees: picking a sound,
 * setting the volume, confirming, touching to scream, shaking to reopen the panel, the menu, and
 * settings that are kept. setUp must finish its preparation before start(), because startup
 * already builds a media player and reads the phone volume. That preparation gives every raw sound
 * a 2000 ms clip, records each new player, adds an accelerometer and sets the music volume. Each
 * helper below does what a tap, drag, press or shake would do.
 */
package SeltaRio.Chinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import cn.domob.android.ads.DomobAdView;

@RunWith(RobolectricTestRunner.class)
public class SeltaRioActivityTest {

	/** Length of every sound under the shadow media player, in ms. */
	private static final int CLIP = 2000;
	/** The phone's music volume before the app starts. */
	private static final int PHONE_LEVEL = 3;

	private final AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
	private final int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	/**
	 * The same instance is registered in setUp and named in shake(), so the events reach listeners
	 * that registered for this sensor.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<SeltaRioActivity> controller;
	private SeltaRioActivity activity;
	/** The media player the app created last. */
	private MediaPlayer player;
	private ShadowMediaPlayer shadowPlayer;

	@Before
	public void setUp() throws Exception {
		// Each field of R.raw holds a sound resource id. Its android.resource URI gets a CLIP-long
		// duration and no prepare delay, so the shadow player can play it.
		for (Field sound : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://SeltaRio.Chinese/"
					+ sound.getInt(null)), new ShadowMediaPlayer.MediaInfo(CLIP, 0));
		}
		// Runs for every new MediaPlayer, so player and shadowPlayer always point at the newest
		// one, including the player made after a restart.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			shadowPlayer = shadow;
		});
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
		// This is a level the app itself never sets, so the tests can tell a restored phone level
		// from maxVolume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, PHONE_LEVEL, 0);
		start();
	}

	private void start() {
		// setup() carries the new activity through create, start and resume, so it is in the
		// foreground on return.
		controller = Robolectric.buildActivity(SeltaRioActivity.class).setup();
		activity = controller.get();
	}

	/** Starts the app anew after it was left (paused). */
	private void restart() {
		// Stop and destroy finish the old activity's lifecycle before a new one is built, and the
		// new one then sees whatever the old one saved.
		controller.stop().destroy();
		start();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private ListView soundList() {
		return (ListView) view(R.id.sound_list);
	}

	private SeekBar volumeBar() {
		return (SeekBar) view(R.id.volume_control_seekBar);
	}

	/** The row of the sound list that shows the tick. */
	private int tickedRow() {
		ListView list = soundList();
		int ticked = -1;
		// A fresh row view is built for each position instead of reading on-screen children, so
		// rows that were never laid out still count. The result is -1 if no row is ticked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.check_img).getVisibility() == View.VISIBLE) {
				assertEquals("one tick only", -1, ticked);
				ticked = i;
			}
		}
		return ticked;
	}

	private void pick(int row) {
		shadowOf(soundList()).performItemClick(row);
	}

	private void dragVolumeTo(int volume) {
		volumeBar().setProgress(volume);
		// setProgress alone doesn't end a drag, so the listener's stop callback is called by hand,
		// as when the thumb is released.
		shadowOf(volumeBar()).getOnSeekBarChangeListener().onStopTrackingTouch(volumeBar());
	}

	private void confirm() {
		view(R.id.confirm_button).performClick();
	}

	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		// The event is a single pointer at (100,100) with the same down time and event time. It
		// goes through the activity's dispatch, as a real touch would.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
	}

	private void advanceClock(int ms) {
		// Moves the main looper clock forward, which runs delayed work and advances the shadow
		// player's playback position.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void shake(long start, long step, float force) {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Sends three events, at start, start+step and start+2*step ns. x carries force and z
		// carries gravity: force 15 clears the threshold by about 8.1, and force 0 reads as
		// stillness.
		for (int i = 0; i < 3; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { force, 0, SensorManager.GRAVITY_EARTH }).setTimestamp(start + i * step).build());
		}
	}

	private boolean panelShown() {
		return view(R.id.main_view).getVisibility() == View.VISIBLE;
	}

	@Test
	public void startShowsSoundsVolumeAdAndChangelogOnce() {
		assertTrue(panelShown());
		ListView list = soundList();
		assertEquals(10, list.getAdapter().getCount());
		// Row 9 is the tenth and last of the ten sounds.
		assertEquals("老鹰尖叫", ((TextView) list.getAdapter().getView(9, null, list).findViewById(R.id.sound_name)).getText());
		assertEquals(0, tickedRow());
		assertEquals(maxVolume, volumeBar().getMax());
		assertEquals(maxVolume, volumeBar().getProgress());
		assertTrue(((FrameLayout) view(R.id.ad_zone)).getChildAt(0) instanceof DomobAdView);
		AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(changelog.isShowing());
		assertTrue(shadowOf(changelog).getTitle().toString().contains("更新日志"));
		changelog.dismiss();

		// Clearing the recorded dialogs means the null check after the restart sees only dialogs
		// from the new activity, so the changelog shows on first launch only.
		ShadowAlertDialog.reset();
		controller.pause();
		restart();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pickingASoundMovesTheTickAndPreviewsItQuietly() {
		pick(3);
		assertEquals(3, tickedRow());
		// Row 3 maps to man_scream1, and the preview plays at 0.3 rather than full volume.
		assertEquals(R.raw.man_scream1, shadowPlayer.getSourceResId());
		assertTrue(player.isPlaying());
		assertEquals(0.3f, shadowPlayer.getLeftVolume(), 0.001f);
	}

	@Test
	public void endingAVolumeDragSetsTheMusicVolume() {
		dragVolumeTo(4);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void confirmHidesThePanelAndStopsThePreviewAtFullVolume() {
		pick(2);
		confirm();
		assertFalse(panelShown());
		assertFalse(player.isPlaying());
		// Confirming stops the preview and puts the player's volume back to 1 for screaming.
		assertEquals(1f, shadowPlayer.getLeftVolume(), 0.001f);
		assertEquals(View.VISIBLE, ((FrameLayout) view(R.id.ad_zone)).getChildAt(0).getVisibility());
	}

	@Test
	public void touchScreamsOnlyWithThePanelHiddenAndPlaysTheClipOut() {
		// While the panel shows, a touch plays nothing. player here is the one the activity built
		// at startup.
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertFalse(player.isPlaying());

		confirm();
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(player.isPlaying());
		// Timeline: press at 0, release at 500, still playing at 1500, stopped at 2500 once the
		// 2000 ms clip ends. Releasing doesn't cut the clip short.
		advanceClock(500);
		touch(MotionEvent.ACTION_UP);
		advanceClock(1000);
		assertTrue("the rest of the clip plays after release", player.isPlaying());
		advanceClock(1000);
		assertFalse(player.isPlaying());

		touch(MotionEvent.ACTION_DOWN);
		assertTrue(player.isPlaying());
		// A new press restarts the clip from position 0 instead of resuming it.
		assertEquals(0, player.getCurrentPosition());
	}

	@Test
	public void touchScreamsAgainAfterAPressLongerThanTheClip() {
		confirm();
		touch(MotionEvent.ACTION_DOWN);
		// The press is held 3000 ms, past the clip's end, and a later press must still play.
		advanceClock(CLIP + 1000);
		touch(MotionEvent.ACTION_UP);
		advanceClock(10);
		touch(MotionEvent.ACTION_DOWN);
		assertTrue(player.isPlaying());
	}

	@Test
	public void shakingShowsThePanelAgain() {
		confirm();
		// Events fall at 1.0, 1.1 and 1.2 s, 0.1 s apart and well under the 0.4 s pause limit, so
		// the third one fires the shake.
		shake(1000000000L, 100000000L, 15);
		assertTrue(panelShown());
	}

	@Test
	public void stillnessASingleBumpOrSlowMovesAreNoShake() {
		confirm();
		// Force 0 counts as no movement at all. The next three events are 1 s apart, so each one
		// restarts the count at 1 and it never reaches 3.
		shake(1000000000L, 100000000L, 0);
		shake(3000000000L, 1000000000L, 15);
		assertFalse(panelShown());
	}

	@Test
	public void menuIsOfferedWithThePanelHiddenAndDoesAboutSettingsAndHideAds() {
		// The menu is refused while the panel shows and offered once it is hidden.
		assertFalse(activity.onPrepareOptionsMenu(null));
		confirm();
		assertTrue(activity.onPrepareOptionsMenu(null));

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getText(R.string.about_info), shadowOf(about).getMessage());
		assertEquals("确定", about.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		View ad = ((FrameLayout) view(R.id.ad_zone)).getChildAt(0);
		// Hiding the ads stays in force: the ad reappears with the settings panel and goes again
		// after confirming.
		shadowOf(activity).clickMenuItem(R.id.menu_hideAds);
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		assertTrue(panelShown());
		assertEquals(View.VISIBLE, ad.getVisibility());
		confirm();
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void chosenSoundAndVolumeAreRememberedAndThePhoneLevelIsPutBack() {
		// The app raises the music volume to its maximum on start and puts the phone's level of 3
		// back on pause.
		assertEquals(maxVolume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		pick(4);
		dragVolumeTo(5);
		controller.pause();
		assertEquals(PHONE_LEVEL, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		restart();
		assertEquals(4, tickedRow());
		assertEquals(5, volumeBar().getProgress());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// After a restart, the saved row 4 (horror_scream1) and volume 5 are back, both in the UI
		// and in the stream.
		assertEquals(R.raw.horror_scream1, shadowPlayer.getSourceResId());
	}

	@Test
	public void leavingPutsBackThePhoneLevelOfTheLastComingToTheForeground() {
		controller.pause();
		// The volume is changed while the app is away. Resuming records 6 as the phone level, and
		// pausing puts 6 back rather than the earlier 3.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		controller.resume();
		controller.pause();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
