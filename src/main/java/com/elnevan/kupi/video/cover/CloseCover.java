/*
 * A cover placed high in the cover stack whose one action sends receiver event -100; it ignores
 * player, error and receiver events. Its views are bound when the cover joins a receiver group and
 * unbound when it leaves.
 */
package com.elnevan.kupi.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.elnevan.kupi.R;

/**
 * A close icon over the video. A tap asks the page to leave the video (receiver event -100, the
 * back request the pages handle).
 */
public class CloseCover extends BaseCover {

    ImageView mCloseIcon;

    private Unbinder unbinder;

    public CloseCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.layout_close_cover, null);
    }

    @Override
    public int getCoverLevel() {
        return levelHigh(10);
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // getView() is the layout from onCreateCoverView, and onReceiverUnBind later depends on
        // this unbinder.
        unbinder = ButterKnife.bind(this, getView());
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        unbinder.unbind();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    void onViewClick(View view) {
        // No bundle goes with the event, so receivers act on the code alone.
        notifyReceiverEvent(-100, null);
    }
}
