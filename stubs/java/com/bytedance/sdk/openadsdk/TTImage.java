// Stand-in for the Pangle ad SDK's TTImage (com.bytedance.sdk.openadsdk): an image of a loaded ad. The
// stand-in loads no ads, so nothing implements it.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    boolean isValid();

    String getImageUrl();
}
