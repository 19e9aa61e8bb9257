/*
 * Implemented by screens to return a background resource id; both activities return
 * R.raw.background.
 */
package com.rennenia.applib.activity;

public interface BackgroundProvider {

	public int getBackgroundRes();
}
