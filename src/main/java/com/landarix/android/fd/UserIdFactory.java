/*
 * Builds a stable user ID by hashing, with SHA-256, a random UUID saved in the "houndify"
 * preferences together with the device's ANDROID_ID. The hash is Base64-encoded. The result is
 * cached in a static field, and the synchronized get computes it at most once per process while
 * the cache is unset.
 */
package com.landarix.android.fd;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UserIdFactory {

    /**
     * Serves as the cache for get(). Because it is public and not final, outside code can change
     * or clear it.
     */
    public static String userId;

    public static synchronized String get(Context context) {
        if (userId != null) {
            return userId;
        } else {
            return userId = generate(context);
        }
    }

    private static String getInstallationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("houndify", Context.MODE_PRIVATE);
        // On first use, a UUID is created and saved. apply() writes asynchronously, so the new id
        // is returned directly rather than read back.
        if (prefs.contains("user_id_token") == false) {
            String id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id_token", id).apply();
            return id;
        }
        return prefs.getString("user_id_token", null);
    }

    private static synchronized String generate(Context context) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            String id = getInstallationId(context);
            // getBytes() uses the platform's default charset.
            sha256.update(id.getBytes());
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sha256.update(androidId.getBytes());
            byte[] digested = sha256.digest();
            // The flag value 10 is Base64.URL_SAFE (8) plus NO_WRAP (2). A 32-byte digest becomes
            // 44 characters, ending in one '=' pad.
            return Base64.encodeToString(digested, 10);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SHA-256 doesn't exist!  This should never happen");
        }
    }
}
