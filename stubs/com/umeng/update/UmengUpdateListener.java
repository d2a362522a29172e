// Stand-in for the Umeng update SDK's listener (com.umeng.update.UmengUpdateListener).
package com.umeng.update;

/** status: 0 newer version (with its response), 1 up to date, 3 no answer from the server */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
