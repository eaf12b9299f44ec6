/* Stand-in for the push service's notification (com.tencent.android.tpush): what a push carries. */
package com.tencent.android.tpush;

/**
 * Holds a push's title, content, custom content and notify id, set once at construction.
 */
public class XGNotifaction {
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;
	private final int mNotifyId;

	public XGNotifaction(String title, String content, String customContent, int notifyId) {
		mTitle = title;
		mContent = content;
		mCustomContent = customContent;
		mNotifyId = notifyId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}

	public int getNotifyId() {
		return mNotifyId;
	}
}
