package wan.util.showtime;

import android.view.View;
import android.widget.ListView;

/** Told by ShowTimeDragListView when a row drag starts, moves and stops. */
public interface DragListener {
	void onStartDrag(View dragView);

	void onStopDrag(View dragView);

	void drag(int x, int y, ListView listView);
}
