/*
 * Stand-in for the maker's sign-in SDK: no user is ever signed in, so the user data is empty.
 */
package com.ralbetec.jalnoren.account.base;

public final class AccountManager {

    private AccountManager() {
    }

    public static UserData getUserData() {
        return new UserData();
    }

    /** The signed-in user's data; without a user every field is empty. */
    public static final class UserData {
        public String getPhone() {
            return "";
        }
    }
}
