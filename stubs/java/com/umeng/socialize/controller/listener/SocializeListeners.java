// Stand-in for the Umeng share SDK, which no registry here serves: the listener a share
// reports to.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/**
		 * code 200 = shared.
		 */
		void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity);
	}
}
