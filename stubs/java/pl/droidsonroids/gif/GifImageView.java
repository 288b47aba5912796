// Stand-in for android-gif-drawable's GifImageView: an ImageView whose setImageResource shows a
// GifDrawable (first frame only, see GifDrawable), or the plain image when it cannot be decoded.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (IOException | Resources.NotFoundException e) {
            super.setImageResource(resId);
        }
    }
}
