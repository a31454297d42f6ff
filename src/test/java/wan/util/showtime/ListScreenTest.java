/*
 * Robolectric tests of the two list screens: each test seeds the default shared preferences, opens
 * a screen as its launcher entry and reads every row as a name plus on or off. They check that a
 * screen shows the order and switches saved under its own key suffix, that Reset changes nothing
 * on No and restores the default order on Yes, and that drags and toggle clicks are saved.
 */
package wan.util.showtime;

import static org.junit.Assert.assertEquals;
import static wan.util.showtime.Screens.open;
import static wan.util.showtime.Screens.prefs;
import static wan.util.showtime.Screens.reset;
import static wan.util.showtime.Screens.rows;
import static wan.util.showtime.Screens.toggle;

import android.app.ListActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

	@Test
	public void firstScreenShowsStoredOrderAndSwitchesInItsTheme() throws Exception {
		// key_order_item0 = 2 and key_order_item2 = 0 swap date and time; the date switch is a
		// string because date is stored as a number, and theme and language type 1 pick the black
		// theme and English.
		prefs().edit().putInt("key_order_item0", 2).putInt("key_order_item2", 0)
				.putBoolean("key_showtime_time_on", true).putString("key_showtime_date_on", "1")
				.putString("key_showtime_theme", "1").putString("config_language_type", "1").commit();
		ListActivity screen = open(ShowTimeDragListActivity.class);

		List<String> rows = rows(screen);
		assertEquals(16, rows.size());
		assertEquals("[Time on, Line break 1 off, Date on, Line break 2 off]", rows.subList(0, 4).toString());
		assertEquals("FPS off", rows.get(15));
		assertEquals(R.style.MyBlackTheme, screen.getThemeResId());
		assertEquals(Locale.ENGLISH, screen.getResources().getConfiguration().locale);
		assertEquals(View.GONE, screen.findViewById(R.id.RelativeLayoutAds).getVisibility());
	}

	@Test
	public void secondScreenReadsOnlyItsOwnKeys() throws Exception {
		// The second list reads keys ending in 2, so key_order_item20 is its row 0 and
		// key_order_item23 its row 3: row 0 gets label 3, Line break 2, switched on by its own
		// key, while the first list's key_order_item0 and date switch must not reach it.
		prefs().edit().putInt("key_order_item20", 3).putInt("key_order_item23", 0)
				.putInt("key_order_item0", 5).putBoolean("key_showtime_line_break2_on2", true)
				.putString("key_showtime_date_on", "1").commit();
		List<String> rows = rows(open(ShowTimeDragListActivity2.class));

		assertEquals("[Line break 2 on, Line break 1 off, Time off, Date off]", rows.subList(0, 4).toString());
	}

	@Test
	public void resetRestoresDefaultOrderAndReloadsSwitchesOnlyOnYes() throws Exception {
		prefs().edit().putInt("key_order_item0", 2).putInt("key_order_item2", 0).commit();
		ListActivity screen = open(ShowTimeDragListActivity.class);
		// The fps switch is written after the screen has loaded, so it shows as on only if Yes
		// reloads the switches from preferences.
		prefs().edit().putBoolean("key_showtime_fps_on", true).commit();

		reset(screen, false);
		assertEquals("Time off", rows(screen).get(0));
		assertEquals(2, prefs().getInt("key_order_item0", -1));

		reset(screen, true);
		assertEquals("Reset the order", ShadowToast.getTextOfLatestToast());
		List<String> rows = rows(screen);
		assertEquals("[Date off, Line break 1 off, Time off]", rows.subList(0, 3).toString());
		assertEquals("FPS on", rows.get(15));
		assertEquals(0, prefs().getInt("key_order_item0", -1));
		assertEquals(2, prefs().getInt("key_order_item2", -1));
	}

	/** Presses on the left quarter of row from and lets go over row to, as a finger would. */
	static void drag(ListActivity screen, int from, int to) {
		ListView list = screen.getListView();
		int x = list.getWidth() / 8;
		// Adding 5 px to a row's top lands inside that row rather than on its edge.
		int down = list.getChildAt(from).getTop() + 5;
		int up = list.getChildAt(to).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, down, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, up, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, up, 0));
	}

	@Test
	public void dragMovesRowAndKeepsOrderPerList() throws Exception {
		ListActivity screen = open(ShowTimeDragListActivity.class);
		// Moving row 0 to row 2 removes Date from [Date, Line break 1, Time, ...] and inserts it
		// at index 2.
		drag(screen, 0, 2);
		String moved = "[Line break 1 off, Time off, Date off, Line break 2 off]";
		assertEquals(moved, rows(screen).subList(0, 4).toString());

		// On the second list, row 0 to 3 gives [Line break 1, Time, Line break 2, Date], so its
		// saved row 0 is label 1, while the first list keeps its own moved order.
		drag(open(ShowTimeDragListActivity2.class), 0, 3);
		assertEquals(moved, rows(open(ShowTimeDragListActivity.class)).subList(0, 4).toString());
		assertEquals(1, prefs().getInt("key_order_item20", -1));
	}

	@Test
	public void switchIsKeptAcrossReopenAndReset() throws Exception {
		prefs().edit().putBoolean("key_showtime_line_break1_on", true).commit();
		ListActivity screen = open(ShowTimeDragListActivity.class);
		// Line break 1 starts on; clicking row 0 turns Date on and row 1 turns Line break 1 off,
		// and Date is saved as the string "1".
		toggle(screen.getListView().getChildAt(0)).performClick();
		toggle(screen.getListView().getChildAt(1)).performClick();
		assertEquals("1", prefs().getString("key_showtime_date_on", null));

		screen = open(ShowTimeDragListActivity.class);
		assertEquals("[Date on, Line break 1 off]", rows(screen).subList(0, 2).toString());
		// Reset reorders but reads switches back from preferences, so both rows stay as clicked.
		reset(screen, true);
		assertEquals("[Date on, Line break 1 off]", rows(screen).subList(0, 2).toString());
	}
}
