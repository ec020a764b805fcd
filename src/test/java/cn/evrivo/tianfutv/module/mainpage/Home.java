package cn.evrivo.tianfutv.module.mainpage;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import cn.evrivo.tianfutv.AppHost;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;

/**
 * Starts the app on its home tab, as the launcher does, and waits for the tab to fill.
 */
final class Home {

	private Home() {
	}

	static Activity open() {
		Activity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		ListView list = home.findViewById(R.id.list_view);
		AppHost.waitFor("the home tab", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		AppHost.waitForLoad(home.findViewById(R.id.swipe_refresh));
		return home;
	}

	/** Row 1 to 4 of the home list: the columns, each a header and three tiles. */
	static View column(Activity home, int row) {
		return AppHost.shown((ListView) home.findViewById(R.id.list_view), row);
	}
}
