/*
 * A settings row that inflates its own layout into itself, copies the android:text attribute into
 * the title view, and lets callers fill only the right-hand text.
 */
package com.elnevan.kupi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.kupi.R;

/**
 * 设置页的一行：左侧标题（布局中的 android:text），右侧内容（缓存大小、版本号等）
 */
public class PersonalItemView extends LinearLayout {

    private final TextView rightContent;

    public PersonalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_personal_item, this, true);
        // Only android:text is requested, so index 0 below refers to it; recycle releases the
        // array after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.tv_item_title)).setText(a.getText(0));
        a.recycle();
        rightContent = findViewById(R.id.tv_item_right);
    }

    public void setRightContent(String content) {
        rightContent.setText(content);
    }
}
