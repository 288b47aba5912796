// Stand-in for AQuery2, the AQuery subclass the Pangle ad SDK ships: the same calls as AQuery.
package com.androidquery.callback;

import android.content.Context;

import com.androidquery.AQuery;

public class AQuery2 extends AQuery {

    public AQuery2(Context context) {
        super(context);
    }
}
