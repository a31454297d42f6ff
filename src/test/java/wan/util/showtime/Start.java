package wan.util.showtime;

import android.app.ListActivity;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the app in its host here: opens each launcher screen of the manifest and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void openLauncherScreens() throws Exception {
		for (ResolveInfo info : Screens.launcherEntries()) {
			ListActivity screen = Screens.open((Class<? extends ListActivity>) Class.forName(info.activityInfo.name));
			System.out.println("== " + screen.getTitle() + " (" + info.activityInfo.name + ")");
			for (String row : Screens.rows(screen)) {
				System.out.println("   " + row);
			}
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
