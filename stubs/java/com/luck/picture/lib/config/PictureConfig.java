// Stand-in for PictureSelector 2.x config.PictureConfig: the request code the picker is opened
// with by default.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
