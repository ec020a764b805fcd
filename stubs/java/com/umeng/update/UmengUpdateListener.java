// Stand-in for the Umeng update SDK, which no registry here serves: what an update check
// reports.
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * status 0 = an update, 1 = none, 2 = no Wi-Fi, 3 = time-out.
	 */
	void onUpdateReturned(int status, UpdateResponse response);
}
