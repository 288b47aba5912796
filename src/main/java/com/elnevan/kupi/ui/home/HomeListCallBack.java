package com.elnevan.kupi.ui.home;

/**
 * Marks the old home list screen (HomeListActivity) as the host of its feed lists. It declares
 * nothing: the screen implements no method for it.
 */
public interface HomeListCallBack {
}
