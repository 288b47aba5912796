package com.elnevan.kupi.ui.base;

/**
 * Base of the pages with a plain (non-translucent) status bar. A page that has no title bar of its
 * own returns true from isTitleBarShown() and sets its title with setTitleText(String).
 */
public class BaseCommonTitleActivity extends BaseTitleActivity {
}
