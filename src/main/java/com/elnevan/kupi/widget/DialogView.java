/*
 * Wraps any view in a dialog whose window position and width depend on type. cancelable and
 * canceledOnTouchOutside return the dialog itself, so setup can be chained in one expression.
 * getContentView returns the view that was passed in.
 */
package com.elnevan.kupi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elnevan.kupi.R;

/**
 * 显示给定布局的对话框（DialogManager 使用）
 * type：2 举报、3 拍照、7 分享等为底部弹出的对话框，其余居中显示；
 * setWidth 为 true 时设定窗口宽度（底部为整屏宽，居中为屏宽的 80%），为 false 时由调用方自己设定
 */
public class DialogView extends Dialog {

    private final View contentView;

    public DialogView(Activity activity, View contentView, int type, boolean setWidth) {
        // Without a theme argument the CommonDialog2 style is used.
        this(activity, contentView, type, setWidth, R.style.CommonDialog2);
    }

    public DialogView(Activity activity, View contentView, int type, boolean setWidth, int themeResId) {
        super(activity, themeResId);
        this.contentView = contentView;
        setContentView(contentView);
        // Any type other than 2, 3 or 7 is centred.
        boolean bottom = type == 2 || type == 3 || type == 7;
        Window window = getWindow();
        window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
        if (setWidth) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // On a 1080 px wide screen a centred dialog gets 1080 * 4 / 5 = 864 px. Multiplying
            // before dividing keeps integer math from losing width.
            lp.width = bottom ? WindowManager.LayoutParams.MATCH_PARENT : dm.widthPixels * 4 / 5;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public DialogView cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public DialogView canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public View getContentView() {
        return contentView;
    }
}
