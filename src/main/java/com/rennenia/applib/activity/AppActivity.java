/*
 * Abstract base for app screens; it adds nothing to BaseActivity.
 */
package com.rennenia.applib.activity;

public abstract class AppActivity extends BaseActivity {
}
