/*
 * Helpers shared by the tests: they read the default shared preferences the app uses, start a
 * screen only if the manifest lists it as a launcher entry, render each row with the screen's own
 * adapter and walk the Reset menu and dialog.
 */
package wan.util.showtime;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Opens the list screens as the launcher does and reads what they show. */
class Screens {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("wan.util.showtime");
	}

	/** The launcher entries of the manifest. */
	static List<ResolveInfo> launcherEntries() {
		// Only activities of this package with MAIN and LAUNCHER match, so a screen that is no
		// launcher entry is not found.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcherIntent(), 0);
	}

	/** Starts the launcher entry of the manifest whose activity is screen. */
	static ListActivity open(Class<? extends ListActivity> screen) {
		for (ResolveInfo info : launcherEntries()) {
			if (info.activityInfo.name.equals(screen.getName())) {
				Intent intent = launcherIntent().setClassName(info.activityInfo.packageName, screen.getName());
				// setup drives the activity through create, start and resume, so its list is
				// filled before it is returned.
				return Robolectric.buildActivity(screen, intent).setup().get();
			}
		}
		throw new AssertionError(screen.getName() + " is no launcher entry");
	}

	/** Each row as "name on" or "name off", drawn by the screen's adapter. */
	static List<String> rows(ListActivity screen) {
		ListAdapter adapter = screen.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes getView inflate a fresh row, whose toggle shows the
			// adapter's check for that position.
			View row = adapter.getView(i, null, screen.getListView());
			rows.add(adapter.getItem(i) + (toggle(row).isChecked() ? " on" : " off"));
		}
		return rows;
	}

	static ToggleButton toggle(View row) {
		return (ToggleButton) row.findViewById(R.id.ToggleButton01);
	}

	/** Dots, Reset, then Yes or No in the dialog. */
	static void reset(ListActivity screen, boolean yes) {
		screen.findViewById(R.id.ImageViewDot).performClick();
		ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		// The popup is not drawn, so its Reset item is chosen by calling the menu's click listener
		// directly.
		popup.getOnMenuItemClickListener().onMenuItemClick(
				ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.listOptionReset));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs what the button posted to the main looper before the caller checks rows or
		// preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
