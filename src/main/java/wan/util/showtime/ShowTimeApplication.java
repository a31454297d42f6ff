package wan.util.showtime;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class ShowTimeApplication extends Application {

	/**
	 * Sets the language of the context's resources before its screen is made: type 1 is English,
	 * any other type keeps the system's language.
	 */
	public static void applyLanguage(Context context, int type) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = type == 1 ? Locale.ENGLISH : Resources.getSystem().getConfiguration().locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
