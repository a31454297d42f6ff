/*
 * A ListView whose rows can be reordered by pressing in the left quarter of the list and dragging.
 * On touch down it copies the touched row into a bitmap shown in its own window, moves that window
 * with the finger, and on release removes it and reports both positions to the DropListener.
 * DragListener is notified when a drag starts, moves and stops; the owning activity sets the
 * listeners.
 */
package wan.util.showtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class ShowTimeDragListView extends ListView {

	/**
	 * Floating copy of the dragged row; non-null only while its window is attached.
	 */
	ImageView dragImageView;
	/**
	 * Offset that turns the touch y into the floating window's y; see ACTION_DOWN.
	 */
	int dragOffset;
	int dragFromPosition;
	int dropPosition;
	boolean dragging;
	DropListener dropListener;
	RemoveListener removeListener;
	DragListener dragListener;

	public ShowTimeDragListView(Context context, AttributeSet attribs) {
		super(context, attribs);
	}

	private void moveDragView(int x, int y) {

		if (dragImageView != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragImageView.getLayoutParams();
			layoutParams.x = x;
			layoutParams.y = y - dragOffset;
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragImageView, layoutParams);
			if (dragListener != null)
				dragListener.drag(x, y, null);
		}
	}

	private void startDrag(int pos, int y) {

		// Clears any leftover floating window so that only one exists at a time.
		stopDrag(pos);

		View dragView = getChildAt(pos);
		if (dragView == null)
			return;

		dragView.setDrawingCacheEnabled(true);
		if (dragListener != null)
			dragListener.onStartDrag(dragView);

		Bitmap bm = Bitmap.createBitmap(dragView.getDrawingCache());
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = 0;
		layoutParams.y = y - dragOffset;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable or touchable, so touches keep reaching the list underneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		Context context = getContext();
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(bm);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(iv, layoutParams);
		dragImageView = iv;
	}

	private void stopDrag(int pos) {

		if (dragImageView != null) {

			if (dragListener != null)
				dragListener.onStopDrag(getChildAt(pos));

			dragImageView.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragImageView);
			dragImageView.setImageDrawable(null);
			dragImageView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		// a drag only starts when the touch goes down on the left quarter of the list
		if (action == MotionEvent.ACTION_DOWN && x < getWidth() / 4) {
			dragging = true;
		}

		if (!dragging) {
			return super.onTouchEvent(ev);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragFromPosition = pointToPosition(x, y);
			if (dragFromPosition == INVALID_POSITION)
				break;
			// Child index equals adapter position minus the first visible position.
			int itemPos = dragFromPosition - getFirstVisiblePosition();
			int top = getChildAt(itemPos).getTop();
			dragOffset = y - top;
			// Subtracting the list's screen offset (rawY - y) makes the window y equal top + rawY
			// - y, the row's top on screen. Example: top 100, y 130, rawY 330 gives an offset of
			// -170 and a window y of 300.
			dragOffset -= ((int) ev.getRawY() - y);
			startDrag(itemPos, y);
			moveDragView(0, y);
			break;
		case MotionEvent.ACTION_MOVE:
			moveDragView(0, y);
			break;
		// Any other action, including up and cancel, ends the drag; a drop is reported only when
		// both positions are valid.
		default:
			dragging = false;
			dropPosition = pointToPosition(x, y);
			stopDrag(dragFromPosition - getFirstVisiblePosition());
			if (dropListener != null && dragFromPosition != INVALID_POSITION && dropPosition != INVALID_POSITION) {
				dropListener.drop(dragFromPosition, dropPosition);
			}
			break;
		}

		// Consuming every event during a drag keeps the list from scrolling.
		return true;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}
}
