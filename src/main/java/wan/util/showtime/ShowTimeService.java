/*
 * Shows one window of text over other apps and rewrites it every second. onCreate adds a
 * non-focusable, non-touchable text view and runs update, which sets the text from buildText and
 * posts itself again after 1000 ms until onDestroy removes it. buildText walks the rows in the
 * order saved under this overlay's key suffix, skips items whose switch is off and joins what
 * value returns. frameCounter and buildText share frames: the first adds one per frame, the second
 * turns the count into fps once a second.
 */
package wan.util.showtime;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Date;

/**
 * The first overlay: one text view over other apps, rebuilt every second from the order and the
 * switches that ShowTimeDragListActivity saves.
 */
public class ShowTimeService extends Service {

	/**
	 * Running flag of the first overlay; ShowTimeService2 declares its own field of this name, so
	 * the two flags are separate and onDestroy clears the one reached by clearRunning.
	 */
	static boolean isRunning;

	SharedPreferences prefs;
	WindowManager windowManager;
	TextView overlayView;
	Handler handler = new Handler(Looper.getMainLooper());
	long startTime;
	/**
	 * Frames seen since the last buildText; fps holds the count of the second before.
	 */
	int frames;
	int fps;

	private Runnable update = new Runnable() {

		@Override
		public void run() {
			overlayView.setText(buildText());
			// Frames are counted only while the fps item is on.
			Choreographer.getInstance().removeFrameCallback(frameCounter);
			// The callback was removed just above so that at most one is pending; posting it twice
			// would count every frame twice.
			if (ShowTimeDragAdapter.isOn(prefs, suffix(), 15))
				Choreographer.getInstance().postFrameCallback(frameCounter);
			handler.postDelayed(this, 1000);
		}
	};

	private Choreographer.FrameCallback frameCounter = new Choreographer.FrameCallback() {

		@Override
		public void doFrame(long frameTimeNanos) {
			frames++;
			// A frame callback runs once, so it posts itself again to keep counting until update
			// or onDestroy removes it.
			Choreographer.getInstance().postFrameCallback(this);
		}
	};

	public static void setRunning(Context context, boolean running) {
		isRunning = running;
	}

	/** Clears this overlay's own running flag. */
	void clearRunning() {
		// Static methods are not overridden, so this always reaches ShowTimeService.setRunning;
		// ShowTimeService2 overrides clearRunning to reach its own.
		setRunning(this, false);
	}

	/** Ends the keys that this overlay reads: "" here, "2" for overlay 2. */
	String suffix() {
		return "";
	}

	int gravity() {
		return Gravity.TOP | Gravity.LEFT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		startTime = SystemClock.elapsedRealtime();
		overlayView = new TextView(this);
		overlayView.setTextColor(0xFFFFFFFF);
		overlayView.setBackgroundColor(0xAA000000);
		overlayView.setPadding(8, 4, 8, 4);
		// TYPE_APPLICATION_OVERLAY is used from VERSION_CODES.O and TYPE_PHONE before it; the two
		// flags let keys and touches go to the apps below, and TRANSLUCENT lets the half-clear
		// background show.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = gravity();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlayView, params);
		// Running once here fills the text at once instead of after a second, and starts the
		// cycle.
		update.run();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(update);
		Choreographer.getInstance().removeFrameCallback(frameCounter);
		windowManager.removeView(overlayView);
		clearRunning();
		super.onDestroy();
	}

	/** The items that are on, in row order; a line break starts a new line, a space parts the rest. */
	String buildText() {
		// The first call, from onCreate, gives 0 fps since no frame has been counted yet.
		fps = frames;
		frames = 0;
		String suffix = suffix();
		// A null receiver registers nothing and returns the last sticky battery intent; when there
		// is none, an empty intent makes each getIntExtra below return its default.
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			battery = new Intent();
		Date now = new Date();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ShowTimeDragAdapter.LABEL_IDS.length; i++) {
			// Row i holds label index j, and with no saved order j is i; for example
			// key_order_item0 = 2 puts the time first.
			int j = prefs.getInt("key_order_item" + suffix + i, i);
			if (!ShowTimeDragAdapter.isOn(prefs, suffix, j))
				continue;
			String value = value(j, battery, now, suffix);
			// A line break is appended even at the start, giving a leading newline; an empty
			// value, such as an unset memo, adds neither text nor space.
			if (value == null) {
				text.append('\n');
			} else if (value.length() > 0) {
				if (text.length() > 0 && text.charAt(text.length() - 1) != '\n')
					text.append(' ');
				text.append(value);
			}
		}
		return text.toString();
	}

	/** The text of item index, or null for a line break. */
	String value(int index, Intent battery, Date now, String suffix) {
		switch (index) {
		case 0:
			return DateFormat.getDateFormat(this).format(now);
		case 2:
			return DateFormat.getTimeFormat(this).format(now);
		case 4:
			// Integer percent: level 57 of scale 100 gives 5700 / 100 = 57%.
			return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%";
		case 5:
			// The extra is in tenths of a degree: 315 gives 31.5°C.
			return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0 + "°C";
		case 6:
			switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				return "AC";
			case BatteryManager.BATTERY_PLUGGED_USB:
				return "USB";
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				return "Wireless";
			default:
				return "Unplugged";
			}
		case 8:
			NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			return network == null ? "none" : network.getTypeName();
		case 10:
			return prefs.getString("key_showtime_memo" + suffix, "");
		case 12:
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			// Minutes do not wrap into hours: 65 s gives 1:05, 3725 s gives 62:05.
			return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
		case 13:
			ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memory);
			return memory.availMem / (1024 * 1024) + " MB";
		case 14:
			AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
			return audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
					+ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		case 15:
			return fps + " fps";
		default:
			return null;
		}
	}
}
