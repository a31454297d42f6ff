package wan.util.showtime;

/** Told by ShowTimeDragListView where a dragged row was dropped, in adapter positions. */
public interface DropListener {
	void drop(int src, int dest);
}
