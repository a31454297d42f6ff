package wan.util.showtime;

/** Handed to ShowTimeDragListView beside the drop and drag listeners; rows are never removed. */
public interface RemoveListener {
}
