package wan.util.showtime;

import android.content.Context;

import java.util.ArrayList;

/** The rows of the second list, saved under the keys ending in 2. */
public class ShowTimeDragAdapter2 extends ShowTimeDragAdapter {

	public ShowTimeDragAdapter2(Context context, int[] layouts, int[] textIds, int[] toggleIds,
			ArrayList<String> names, ArrayList<Boolean> checks) {
		super(context, layouts, textIds, toggleIds, names, checks);
		suffix = "2";
	}
}
