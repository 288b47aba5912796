package com.elnevan.kupi.utils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops a loaded picture to a circle (avatars).
 */
public class GlideCircleTransform extends CircleCrop {
}
