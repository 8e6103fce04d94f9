package com.alsavo.baseui.user;

/**
 * Stand-in for the host's sign-in service, which is not rebuilt: nobody is signed in.
 */
public class DDMemberManager {

    public static String getMemberId() {
        return null;
    }
}
