/*
 * Plays a short alert: a beep from a SoundPool loaded once at construction, plus a vibration
 * pattern. Loading is asynchronous, so onLoadComplete records the load status. play() checks the
 * id and that status before sounding the beep and vibrates on every call.
 */
package ru.galnorio.taxi306.managers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import ru.galnorio.taxi306.R;

public class SoundManager implements SoundPool.OnLoadCompleteListener {

	private static final String TAG = SoundManager.class.getSimpleName();

	public enum Sound {
		BEEP
	}

	private final SoundPool sp;

	private final int soundIdBeep;

	private int soundBeepStatus;

	private Vibrator vibe;

	@SuppressWarnings("deprecation")
	public SoundManager(Context context) {
		//SoundPool constructor is deprecated. Need update
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sp = new SoundPool.Builder()
					.setAudioAttributes(new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build()).setMaxStreams(2).build();
		} else {
			// Before Lollipop the deprecated constructor is used, with up to 2 streams on the
			// alarm stream and quality 0.
			sp = new SoundPool(2, AudioManager.STREAM_ALARM, 0);
		}
		sp.setOnLoadCompleteListener(this);
		soundIdBeep = sp.load(context, R.raw.snd_accept, 1);
		Log.d(TAG, "soundIdBeep = " + soundIdBeep);
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (sampleId == soundIdBeep) {
			// Status 0 means the sample loaded; any other value keeps play() from sounding the
			// beep.
			soundBeepStatus = status;
		}
	}

	public void play(final Sound sound) {
		int soundId = -1;
		int soundStatus = -1;
		switch (sound) {
			case BEEP:
				soundId = soundIdBeep;
				soundStatus = soundBeepStatus;
		}

		// soundId > 0 rules out the -1 left when no case matched.
		if (soundId > 0 && soundStatus == 0) {
			sp.play(soundId, 1, 1, 0, 0, 1);
		}
		// Pattern values alternate off and on in ms: wait 175, vibrate 75, pause 175, vibrate 75;
		// -1 plays it once without repeating.
		vibe.vibrate(new long[]{175, 75, 175, 75}, -1);
	}
}
