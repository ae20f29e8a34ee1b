package com.teltero.teltero;

import com.zeugmasolutions.localehelper.LocaleAwareCompatActivity;

/**
 * Base of the app's activities: applies the language stored with LocaleHelper and provides
 * updateLocale.
 */
public class BaseActivity extends LocaleAwareCompatActivity {
}
