/*
 * Confirm-dialog click handler: closes confirmDialog, stops current video, then opens login;
 * homeFragment must be set first.
 */
package com.elnevan.kupi.ui.home.fragment.home;

import android.view.View;

import com.elnevan.kupi.pagejump.PageJumpIn;

class HomeFragmentConfirmListener implements View.OnClickListener {
    HomeFragment homeFragment;

    @Override
    public void onClick(View v) {
        homeFragment.confirmDialog.dismiss();
        homeFragment.releaseCurrentPlayer();
        PageJumpIn.jumpToLogin(homeFragment.getActivity());
    }
}
