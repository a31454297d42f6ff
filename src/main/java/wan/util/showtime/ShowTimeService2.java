package wan.util.showtime;

import android.content.Context;
import android.view.Gravity;

/** The second overlay, at the bottom left, over the keys ending in 2 with a running flag of its own. */
public class ShowTimeService2 extends ShowTimeService {

	static boolean isRunning;

	public static void setRunning(Context context, boolean running) {
		isRunning = running;
	}

	@Override
	void clearRunning() {
		setRunning(this, false);
	}

	@Override
	String suffix() {
		return "2";
	}

	@Override
	int gravity() {
		return Gravity.BOTTOM | Gravity.LEFT;
	}
}
