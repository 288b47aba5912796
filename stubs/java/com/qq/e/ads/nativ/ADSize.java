// Stand-in for the GDT ad SDK's ADSize (com.qq.e.ads.nativ): the size asked for a native express ad. The
// stand-in makes no ad views, so nothing reads it.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
