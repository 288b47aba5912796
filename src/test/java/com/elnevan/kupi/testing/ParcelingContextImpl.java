package com.elnevan.kupi.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test support (@Config(shadows = ParcelingContextImpl.class)): a started service gets its Intent
 * through a Parcel, as the system passes it, so it sees the extras as they were at startService
 * even when the caller changes its objects right after (Robolectric alone hands on the caller's
 * own objects).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ParcelingContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        service.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return super.startService(delivered);
    }
}
