/*
 * Static helpers for HTTP responses from the httpclient library. They read headers to detect
 * chunked transfer encoding, gzip content and declared length, and split long text across several
 * debug log calls. Cookies pass through the store returned by Search.getCookieStore():
 * processCookies adds the Set-Cookie headers of a response to it, and attachCookies later writes
 * its cookies into a request header map. Both cookie methods do nothing when that store is null.
 */
package com.landarix.android.sdk.impl.connection;

import android.net.Uri;
import android.util.Log;

import com.landarix.android.sdk.Search;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.cookie.CookieOrigin;
import cz.msebera.android.httpclient.cookie.CookieSpec;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;
import cz.msebera.android.httpclient.impl.cookie.BestMatchSpecFactory;
import cz.msebera.android.httpclient.params.BasicHttpParams;

import java.util.List;
import java.util.Map;

public class HttpUtil {

    private static int MAX_LOG_LENGTH = 4000;

    /**
     * Helper method to determine if response is in chunked encoding or not.
     *
     * @param response HttpResponse
     */
    public static boolean isResponseInChunkedEncoding(HttpResponse response) {
        Header header = response.getFirstHeader("Transfer-Encoding");
        // This is a substring match, so a value such as "gzip, chunked" also counts.
        if (header != null && header.getValue().contains("chunked")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper Method to determine if payload is in gzip format or not
     *
     * @param response HttpResponse
     */
    public static boolean isResponseGzipped(HttpResponse response) {
        Header header = response.getFirstHeader("Content-Encoding");
        if (header != null && header.getValue().contains("gzip")) {
            return true;
        }

        //  Hound-specific http header that also marks gzipped content.
        header = response.getFirstHeader("Hound-Response-Content-Encoding");
        if (header != null && header.getValue().contains("gzip")) {
            return true;
        } else {
            return false;
        }
    }

    public static Integer getContentLength(HttpResponse response) {
        Integer contentLength = null;

        Header header = response.getFirstHeader("Content-Length");
        if (header != null) {
            // A missing header gives null, not 0, while a non-numeric value makes parseInt throw
            // NumberFormatException.
            contentLength = Integer.parseInt(header.getValue());
        }

        return contentLength;
    }

    public static void largeLog(String tag, String content) {
        // Each call logs one chunk and recurses on the rest, so a 9000-character string goes out
        // as 4000, 4000 and 1000 characters; null content takes the else branch.
        if (content != null && content.length() > MAX_LOG_LENGTH) {
            Log.d(tag, content.substring(0, MAX_LOG_LENGTH));
            largeLog(tag, content.substring(MAX_LOG_LENGTH));
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * Parses cookies from a response and stores them in the shared cookie store.
     */
    public static void processCookies(Uri endpoint, HttpResponse response) {
        CookieStore cookies = Search.getCookieStore();
        if (cookies == null) {
            return;
        }

        // A best-match spec parses each Set-Cookie header against the origin built below.
        CookieSpec cookieSpec = (new BestMatchSpecFactory()).newInstance(new BasicHttpParams());
        int port = endpoint.getPort() >= 0 ? endpoint.getPort() : ("https".equalsIgnoreCase(endpoint.getScheme()) ? 443 : 80);
        // The final false marks the origin as not secure when the parsed cookies are checked.
        CookieOrigin cookieOrigin = new CookieOrigin(endpoint.getHost(), port, endpoint.getPath(), false);

        for (Header header : response.getAllHeaders()) {
            // The name match is case-sensitive, so a header spelled with other casing is skipped.
            if (header.getName().equals("Set-Cookie")) {

                try {
                    // If parse throws, that whole header is dropped and the loop goes on with the
                    // next header.
                    List<Cookie> setCookies = cookieSpec.parse(header, cookieOrigin);
                    for (Cookie cookie : setCookies) {
                        cookies.addCookie(cookie);
                    }
                } catch (MalformedCookieException ignored) {

                }

            }
        }
    }

    public static void attachCookies(Map<String, String> headers) {
        CookieStore cookies = Search.getCookieStore();
        // With no store or an empty one, the headers map is left untouched.
        if (cookies == null || cookies.getCookies().isEmpty()) {
            return;
        }

        CookieSpec cookieSpec = (new BestMatchSpecFactory()).newInstance(new BasicHttpParams());
        for (Header header : cookieSpec.formatCookies(cookies.getCookies())) {
            // put replaces any existing entry with the same name, so an earlier cookie header
            // value in the map is overwritten.
            headers.put(header.getName(), header.getValue());
        }
    }
}
