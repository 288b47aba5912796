// Stand-in for the Pangle ad SDK's TTDislikeDialogAbstract (com.bytedance.sdk.openadsdk.dislike): the base
// of an app's own "not interested" dialog for an ad.
package com.bytedance.sdk.openadsdk.dislike;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {

    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
