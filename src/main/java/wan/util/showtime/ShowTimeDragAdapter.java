package wan.util.showtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * The rows of the first list: names and checks are the activity's own lists, kept in row order.
 * A switch and a move are saved under the keys that the activity and ShowTimeService read.
 */
public class ShowTimeDragAdapter extends BaseAdapter {

	/** The item labels by label index, in the order that loadSettings fills defaultChecks. */
	public static int[] LABEL_IDS = { R.string.item_date, R.string.item_line_break1,
			R.string.item_time, R.string.item_line_break2, R.string.item_battery,
			R.string.item_temperature, R.string.item_plug, R.string.item_line_break3,
			R.string.item_network, R.string.item_line_break4, R.string.item_memo,
			R.string.item_line_break5, R.string.item_timer, R.string.item_memory,
			R.string.item_volume, R.string.item_fps };

	/** The switch key of each label index, as loadSettings reads it, before the list's suffix. */
	static final String[] SWITCH_KEYS = { "key_showtime_date_on", "key_showtime_line_break1_on",
			"key_showtime_time_on", "key_showtime_line_break2_on", "key_showtime_show_battery",
			"key_showtime_temperature_on", "key_showtime_plug_on", "key_showtime_line_break3_on",
			"key_showtime_network_on", "key_showtime_line_break4_on", "key_showtime_memo_on",
			"key_showtime_line_break5_on", "key_timer_on", "key_showtime_memory_on",
			"key_showtime_volume_on", "key_showtime_fps_on" };

	LayoutInflater inflater;
	SharedPreferences prefs;
	int[] layouts;
	int[] textIds;
	int[] toggleIds;
	ArrayList<String> names;
	ArrayList<Boolean> checks;
	ArrayList<String> labels = new ArrayList<String>();
	// Ends every key of this list: "" here, "2" in ShowTimeDragAdapter2.
	String suffix = "";

	public ShowTimeDragAdapter(Context context, int[] layouts, int[] textIds, int[] toggleIds,
			ArrayList<String> names, ArrayList<Boolean> checks) {
		inflater = LayoutInflater.from(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.layouts = layouts;
		this.textIds = textIds;
		this.toggleIds = toggleIds;
		this.names = names;
		this.checks = checks;
		for (int id : LABEL_IDS) {
			labels.add(context.getString(id));
		}
	}

	/** Date and temperature are stored as numeric strings, the other switches as booleans. */
	static boolean isNumeric(int index) {
		return index == 0 || index == 5;
	}

	/** Whether item index is on, by the same keys and rules as loadSettings. */
	static boolean isOn(SharedPreferences prefs, String suffix, int index) {
		String key = SWITCH_KEYS[index] + suffix;
		if (isNumeric(index))
			return Integer.parseInt(prefs.getString(key, "0")) > 0;
		return prefs.getBoolean(key, false);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = inflater.inflate(layouts[0], parent, false);
		((TextView) row.findViewById(textIds[0])).setText(names.get(position));
		ToggleButton toggle = (ToggleButton) row.findViewById(toggleIds[0]);
		// A recycled row still holds the listener of its former position.
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(checks.get(position));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				checks.set(position, isChecked);
				int index = labels.indexOf(names.get(position));
				String key = SWITCH_KEYS[index] + suffix;
				SharedPreferences.Editor editor = prefs.edit();
				if (isNumeric(index))
					editor.putString(key, isChecked ? "1" : "0");
				else
					editor.putBoolean(key, isChecked);
				editor.commit();
			}
		});
		return row;
	}

	/** Moves the row at src to dest with its switch, then saves the label index of every row. */
	public void moveItem(int src, int dest) {
		names.add(dest, names.remove(src));
		checks.add(dest, checks.remove(src));
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < names.size(); i++) {
			editor.putInt("key_order_item" + suffix + i, labels.indexOf(names.get(i)));
		}
		editor.commit();
	}
}
