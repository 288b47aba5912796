// Stand-in for the Pangle ad SDK's FilterWord (com.bytedance.sdk.openadsdk): a "not interested" reason of
// a loaded ad. The stand-in loads no ads, so nothing implements it.
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
