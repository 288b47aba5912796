// Stand-in for the Umeng share SDK's UMShareConfig (com.umeng.socialize): sign-in options. No sign-in app
// is installed, so no option changes anything.
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
    }
}
