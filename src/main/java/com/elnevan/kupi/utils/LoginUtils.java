package com.elnevan.kupi.utils;

/**
 * Sign-in state for the screens that ask before an action that needs an account.
 */
public class LoginUtils {

    public static boolean isLoggedIn() {
        return Preferences.isLogin();
    }
}
