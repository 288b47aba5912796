// Stand-in for AQuery (android-query): id(view) picks a view, image(url) loads the picture at
// url into it when it is an ImageView (through Glide).
package com.androidquery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AQuery {

    private View view;

    public AQuery(Context context) {
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    public AQuery image(String url) {
        if (view instanceof ImageView) {
            Glide.with(view).load(url).into((ImageView) view);
        }
        return this;
    }
}
