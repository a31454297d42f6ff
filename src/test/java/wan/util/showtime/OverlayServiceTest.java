/*
 * Robolectric tests of the two overlay services, started the way the list screens start them.
 * Before each test the frame clock is paused with a 16 ms frame delay and both running flags are
 * cleared; started takes the next start intent a screen queued, checks its class and builds that
 * service, and battery posts a sticky battery broadcast for buildText to read. The tests check the
 * overlay text, the permission and single-start rules, separate keys and flags per overlay, and
 * the battery, plug, timer and line-break formats.
 */
package wan.util.showtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wan.util.showtime.Screens.open;
import static wan.util.showtime.Screens.prefs;
import static wan.util.showtime.Screens.toggle;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.format.DateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void noOverlayRunsAndFramesComeAt60Hz() {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The flags are static, so clearing them keeps one test's flag from carrying into the
		// next.
		ShowTimeService.isRunning = false;
		ShowTimeService2.isRunning = false;
	}

	/** Creates the service that the screen asked for, as the system would. */
	<T extends ShowTimeService> T started(Class<T> service) {
		// getNextStartedService takes the intent off the queue, so a later call sees only later
		// starts.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(service, intent).create().get();
	}

	static void battery(Application app, int level, int plugged, int temperature) {
		// Sticky, so registerReceiver(null, ...) in buildText returns it; a scale of 100 makes the
		// level the percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
	}

	@Test
	public void overlayShowsSwitchedItemsInScreenOrder() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		prefs().edit().putInt("key_order_item0", 2).putInt("key_order_item2", 0)
				.putBoolean("key_showtime_time_on", true).putBoolean("key_showtime_line_break1_on", true)
				.putString("key_showtime_date_on", "1").putBoolean("key_showtime_show_battery", true).commit();
		battery(app, 57, 0, 250);
		long toNextMinute = 60000 - System.currentTimeMillis() % 60000;
		if (toNextMinute < 15000) Thread.sleep(toNextMinute); // the shown time must not turn over mid-test
		ListActivity screen = open(ShowTimeDragListActivity.class);
		ShowTimeService overlay = started(ShowTimeService.class);
		Date now = new Date();
		String time = DateFormat.getTimeFormat(app).format(now);
		String date = DateFormat.getDateFormat(app).format(now);
		// Row 0 is time, row 1 the line break, row 2 date and row 4 battery, giving time, a
		// newline, then date and 57% parted by a space.
		assertEquals(time + "\n" + date + " 57%", overlay.overlayView.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child 4 is the battery row; turning it off drops 57% at the next one-second update.
		toggle(screen.getListView().getChildAt(4)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(time + "\n" + date, overlay.overlayView.getText().toString());
	}

	@Test
	public void serviceStartsOnceAndOnlyWithOverlayPermission() throws Exception {
		open(ShowTimeDragListActivity.class);
		// Without overlay permission the screen shows a toast and starts nothing.
		assertEquals(app.getString(R.string.str_overlay_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		ShadowSettings.setCanDrawOverlays(true);
		open(ShowTimeDragListActivity.class);
		started(ShowTimeService.class);
		open(ShowTimeDragListActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void secondOverlayHasItsOwnKeysAndFlag() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		prefs().edit().putBoolean("key_showtime_memo_on2", true).putString("key_showtime_memo2", "memo two")
				.putString("key_showtime_memo", "memo one").commit();
		open(ShowTimeDragListActivity.class);
		ShowTimeService first = started(ShowTimeService.class);
		open(ShowTimeDragListActivity2.class);
		ShowTimeService2 second = started(ShowTimeService2.class);
		// The first overlay's memo switch is off, so its text is empty; the second reads
		// key_showtime_memo_on2 and key_showtime_memo2.
		assertEquals("", first.overlayView.getText().toString());
		assertEquals("memo two", second.overlayView.getText().toString());

		// Destroying a ShowTimeService2 clears only its own flag through clearRunning.
		Robolectric.buildService(ShowTimeService2.class).create().destroy();
		assertFalse(ShowTimeService2.isRunning);
		assertTrue(ShowTimeService.isRunning);
	}

	@Test
	public void batteryPlugTimerAndLineBreaksAreWrittenOut() throws Exception {
		prefs().edit().putBoolean("key_showtime_line_break2_on", true)
				.putString("key_showtime_temperature_on", "1").putBoolean("key_showtime_plug_on", true)
				.putBoolean("key_showtime_memo_on", true).putBoolean("key_timer_on", true).commit();
		battery(app, 80, BatteryManager.BATTERY_PLUGGED_USB, 315);
		ShowTimeService overlay = Robolectric.buildService(ShowTimeService.class).create().get();
		// Line break 2 comes first as a newline; 315 gives 31.5°C, USB gives USB, the unset memo
		// is empty and adds no space, and the timer shows 0:00.
		assertEquals("\n31.5°C USB 0:00", overlay.overlayView.getText().toString());

		battery(app, 80, 0, 315);
		// After 65 s of updates the timer reads 1:05 and the new plug value 0 gives Unplugged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("\n31.5°C Unplugged 1:05", overlay.overlayView.getText().toString());
	}
}
