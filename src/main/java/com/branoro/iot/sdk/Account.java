/*
 * Serializable record of one user's id, account name and password, read and written through plain
 * getters and setters or the public fields directly.
 */
package com.branoro.iot.sdk;

import java.io.Serializable;

/**
 * IOT User Account
 */
public class Account implements Serializable {
    public String userId;
    public String userAccount;
    public String userPassword;

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    @Override
    public String toString() {
        // The password is printed as three asterisks whatever its value, so logging an Account
        // never shows the stored password; id and account appear as they are.
        return "Account{" +
                "userID='" + userId + '\'' +
                ", userAccount='" + userAccount + '\'' +
                ", userPassword='***'" +
                '}';
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
