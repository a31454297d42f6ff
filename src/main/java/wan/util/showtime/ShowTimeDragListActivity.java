/*
 * Shows the overlay's display items as a reorderable list of labelled toggles, then starts the
 * overlay service. onCreate applies theme and language, loads item labels in the fixed LABEL_IDS
 * order, fills each item's on/off state through loadSettings, and arranges rows using the
 * per-position indexes saved under "key_order_item"+i. When a row is dragged in
 * ShowTimeDragListView, dragListener restyles it, and dropListener asks the adapter to move it.
 * The popup Reset option rewrites the order preferences to the identity order and reloads the
 * states. loadSettings needs prefs and defaultChecks, so it can run only after onCreate has
 * assigned them.
 */
package wan.util.showtime;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ShowTimeDragListActivity extends ListActivity {

	ShowTimeDragAdapter adapter;
	SharedPreferences prefs;
	Context context;
	/**
	 * Row labels and toggle states in display order; index i of both lists describes the same row.
	 */
	ArrayList<String> names;
	ArrayList<Boolean> checks;
	/**
	 * Labels and saved on/off states indexed by fixed LABEL_IDS position, regardless of how the
	 * rows are currently arranged.
	 */
	String[] labels;
	Boolean[] defaultChecks;	
	ImageView dotView;
	TextView reorderText;

	

	/**
	 * Receives the adapter positions of the dragged row and of the row under the finger on
	 * release. The adapter moves the item, and invalidateViews redraws the visible rows in the new
	 * order. Nothing happens if the list adapter is not a ShowTimeDragAdapter.
	 */
	private DropListener dropListener = new DropListener() {

		@Override
		public void drop(int src, int dest) {

			ListAdapter listAdapter = getListAdapter();
			if (listAdapter instanceof ShowTimeDragAdapter) {
				((ShowTimeDragAdapter) listAdapter).moveItem(src, dest);
				getListView().invalidateViews();
			}
		}
	};

	private RemoveListener removeListener = new RemoveListener() {
	};

	private DragListener dragListener = new DragListener() {

		// Background of the dragged row, saved when the drag starts and put back when it stops.
		int savedBackgroundColor;
		
		// Alpha 0x88 makes the gray highlight roughly half transparent.
		int highlightColor = 0x88B1B1B1;

		@Override
		public void onStopDrag(View dragView) {
			// Undoes onStartDrag: the row becomes visible again, gets its saved background back,
			// and shows its ImageView01 child if it has one.
			dragView.setVisibility(View.VISIBLE);
			dragView.setBackgroundColor(savedBackgroundColor);
			ImageView item = (ImageView) dragView.findViewById(R.id.ImageView01);
			if (item != null)
				item.setVisibility(View.VISIBLE);
		}

		@Override
		public void drag(int x, int y, ListView listView) {
		}

		@Override
		public void onStartDrag(View dragView) {
			// The row is hidden while a bitmap copy of it follows the finger; its ImageView01
			// child, if present, is hidden as well.
			dragView.setVisibility(View.INVISIBLE);
			savedBackgroundColor = dragView.getDrawingCacheBackgroundColor();
			dragView.setBackgroundColor(highlightColor);

			ImageView item = (ImageView) dragView.findViewById(R.id.ImageView01);
			if (item != null)
				item.setVisibility(View.INVISIBLE);
		}
	};
	
    /**
     * Rebuilds defaultChecks from preferences, with one fixed index per item. Date and temperature
     * are stored as numeric strings and count as on when above zero, e.g. "2" gives true and "0"
     * gives false; a non-numeric string throws NumberFormatException. The other items are booleans
     * that default to false. defaultChecks must already hold at least 16 elements.
     */
    public void loadSettings() {
    	int i;
        // Clearing first means an item whose preference was turned off does not keep a true value
        // from an earlier call.
        for (i = 0; i < ShowTimeDragAdapter.LABEL_IDS.length; i++) {
        	defaultChecks[i] = false;
        }
		if (Integer.parseInt(prefs.getString("key_showtime_date_on",
				"0")) > 0) {
			defaultChecks[0] = true;
		}
		if (prefs.getBoolean("key_showtime_line_break1_on", false)) {
			defaultChecks[1] = true;
		}
		if (prefs.getBoolean("key_showtime_time_on", false)) {
			defaultChecks[2] = true;
		}
		if (prefs.getBoolean("key_showtime_line_break2_on", false)) {
			defaultChecks[3] = true;
		}			
		if (prefs.getBoolean("key_showtime_show_battery", false)) {
			defaultChecks[4] = true;
		}
		if (Integer.parseInt(prefs.getString("key_showtime_temperature_on", "0")) > 0) {
			defaultChecks[5] = true;
		}
		if (prefs.getBoolean("key_showtime_plug_on", false)) {
			defaultChecks[6] = true;
		}
		if (prefs.getBoolean("key_showtime_line_break3_on", false)) {
			defaultChecks[7] = true;
		}
		if (prefs.getBoolean("key_showtime_network_on", false)) {
			defaultChecks[8] = true;
		}				
		if (prefs.getBoolean("key_showtime_line_break4_on", false)) {
			defaultChecks[9] = true;
		}	
		if (prefs.getBoolean("key_showtime_memo_on", false)) {
			defaultChecks[10] = true;
		}
		if (prefs.getBoolean("key_showtime_line_break5_on", false)) {
			defaultChecks[11] = true;
		}
		if (prefs.getBoolean("key_timer_on", false)) {
			defaultChecks[12] = true;
		}
		if (prefs.getBoolean("key_showtime_memory_on", false)) {
			defaultChecks[13] = true;
		}
		if (prefs.getBoolean("key_showtime_volume_on", false)) {
			defaultChecks[14] = true;
		}
		if (prefs.getBoolean("key_showtime_fps_on", false)) {
			defaultChecks[15] = true;
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Theme values other than 0 and 1 leave the manifest theme in effect.
		int theme = Integer.parseInt(prefs.getString("key_showtime_theme", "0"));
        ShowTimeApplication.applyLanguage(this, Integer.parseInt(prefs.getString(
                "config_language_type", "0")));
		// setTheme has to run before super.onCreate and setContentView so the views are inflated
		// with it.
		switch (theme) {
		case 0:
			setTheme(R.style.MyWhiteTheme);
			break;
		case 1:
			setTheme(R.style.MyBlackTheme);
			break;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.showtime_drag_list);
		context = this;

		boolean bAdFree = prefs.getBoolean("key_showtime_register", false);
		bAdFree = true;
		if (bAdFree) {
			RelativeLayout relativeLayoutAd = (RelativeLayout) findViewById(R.id.RelativeLayoutAds);
			relativeLayoutAd.setVisibility(View.GONE);
		}
		// Both arrays are sized from LABEL_IDS, so every index used by loadSettings and by the
		// order loop maps to exactly one label.
		labels = new String[ShowTimeDragAdapter.LABEL_IDS.length];
		defaultChecks = new Boolean[ShowTimeDragAdapter.LABEL_IDS.length];
		names = new ArrayList<String>(labels.length);
		checks = new ArrayList<Boolean>(labels.length);
		for (int i = 0; i < ShowTimeDragAdapter.LABEL_IDS.length; i++) {
			labels[i] = getResources().getString(ShowTimeDragAdapter.LABEL_IDS[i]);
		}
	    loadSettings();	
		// Position i shows the item whose fixed index is stored under "key_order_item"+i,
		// defaulting to i. For example, if key_order_item0 holds 2, the first row gets labels[2]
		// and defaultChecks[2]. A stored index outside LABEL_IDS would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ShowTimeDragAdapter.LABEL_IDS.length; i++) {
			int j = prefs.getInt("key_order_item" + i, i);
			names.add(labels[j]);
			checks.add(defaultChecks[j]);
		}
		adapter = new ShowTimeDragAdapter(this,
				new int[] { R.layout.showtime_drag_item }, new int[] { R.id.TextView01 },
				new int[] { R.id.ToggleButton01 }, names, checks);
		setListAdapter(adapter);
		ListView listView = getListView();
		// Listeners are attached only when the layout's list is the drag-capable view; a plain
		// ListView just displays the rows.
		if (listView instanceof ShowTimeDragListView) {
			((ShowTimeDragListView) listView).setDropListener(dropListener);
			((ShowTimeDragListView) listView).setRemoveListener(removeListener);
			((ShowTimeDragListView) listView).setDragListener(dragListener);
		}

		dotView = (ImageView) findViewById(R.id.ImageViewDot);
		dotView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PopupMenu popupMenu = new PopupMenu(context, v);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.list_option, popupMenu.getMenu());
				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {

								// Only the reset item is handled here; returning false for any
								// other item leaves it unhandled by this listener.
								switch (item.getItemId()) {
								case R.id.listOptionReset:
									AlertDialog.Builder builder = new AlertDialog.Builder(context);		
									builder
											.setTitle(
													getResources().getString(R.string.str_reset));
									builder
											.setPositiveButton(
											getResources().getString(
													android.R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {

													Toast.makeText(
															getBaseContext(),
															getResources().getString(R.string.str_reset),
															Toast.LENGTH_LONG)
															.show();
													SharedPreferences.Editor editor = PreferenceManager
															.getDefaultSharedPreferences(
																	context)
															.edit();
													// States are reloaded so that each row's check
													// matches its preference once the rows return to the
													// fixed order.
													loadSettings();
													// restore the default order
													for (int i = 0; i < ShowTimeDragAdapter.LABEL_IDS.length; i++) {
														// Writing i into slot i makes the next onCreate read
														// the identity order, and names and checks are set
														// in place to that same order.
														editor.putInt(
																"key_order_item"
																		+ i, i);
														names.set(i,
																labels[i]);
														checks.set(i, defaultChecks[i]);
													}
													// commit writes synchronously, so the order is
													// stored before the list is refreshed.
													editor.commit();
													adapter
															.notifyDataSetChanged();

												}
											});
									builder
											.setNegativeButton(
													getResources()
															.getString(
																	android.R.string.no),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
									break;
								default:
									return false;
								}
								return true;
							}
						});
				popupMenu.show();
			}
		});
		reorderText = (TextView) findViewById(R.id.TextViewReorder);
		reorderText.setSelected(true);
		SharedPreferences.Editor editor = prefs
				.edit();
		// Marks the overlay as enabled each time this screen is created.
		editor.putBoolean("key_showtime_on", true);
		editor.commit();
        // Overlay permission exists from API 23. On those versions the service starts only when
        // drawing over other apps is allowed; otherwise a toast asks for the permission and
        // nothing starts.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {			
            if (!Settings.canDrawOverlays(context)) {
            	Toast.makeText(
            			context,
            			context.getResources().getString(R.string.str_overlay_permission),
            			Toast.LENGTH_LONG)
            			.show();
            }
            else if(!ShowTimeService.isRunning) {
				startService(new Intent(this, ShowTimeService.class));
				ShowTimeService.setRunning(this, true);
            }
        }
        else {
    	// Below API 23 there is no permission check, and the service starts whenever it is not
    	// marked as running.
    	if (!ShowTimeService.isRunning) {
		startService(new Intent(this, ShowTimeService.class));
		ShowTimeService.setRunning(this, true);
        }
    }
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
