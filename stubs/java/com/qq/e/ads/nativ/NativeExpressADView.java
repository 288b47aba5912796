// Stand-in for the GDT ad SDK's NativeExpressADView (com.qq.e.ads.nativ): the view of a loaded native
// express ad. The stand-in loads no ads, so none is made.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
