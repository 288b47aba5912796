/*
 * A floating icon button with a stored target. setData loads the icon through Glide and keeps the
 * url that a tap on the whole view opens in the web page, so until setData runs a tap passes a
 * null url. save and restore only animate translation and alpha, so the view keeps its layout
 * place and stays tappable while tucked away.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnevan.kupi.pagejump.PageJumpIn;

/**
 * 首页悬浮的活动入口：显示活动图标，点击打开活动页面；
 * 列表滚动时 save() 把它收到屏幕边缘（露出一半），restore() 恢复
 */
public class ActivityEntranceView extends FrameLayout {

    private static final long ANIM_DURATION = 300;

    private final ImageView iconView;
    private String url;

    public ActivityEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageJumpIn.jumpToWebView(getContext(), url, "");
            }
        });
    }

    public void setData(String iconUrl, String url) {
        this.url = url;
        Glide.with(getContext()).load(iconUrl).into(iconView);
    }

    /**
     * 收起：向右移出半个宽度
     */
    public void save() {
        // The width is read when save runs; e.g. a 120 px wide view slides 60 px right and drops
        // to half opacity over 300 ms, while a view not yet laid out (width 0) only fades.
        animate().translationX(getWidth() / 2f).alpha(0.5f).setDuration(ANIM_DURATION).start();
    }

    /**
     * 恢复到原位
     */
    public void restore() {
        // A new animate() call replaces a running one on the same properties, so restore also
        // works in the middle of a save animation.
        animate().translationX(0).alpha(1f).setDuration(ANIM_DURATION).start();
    }
}
