/*
 * Builds the change-password page address by placing the username into the netti template and
 * URL-encoding the result into the query string.
 */
package utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Urls {

    public static final String URL_CHARSET_UTF8 = "UTF-8";
    public static final String CHANGE_PASSWORD_USERNAME_TEMPLATE = "netti\\%s";
    private static String toNettiUsername(String username) {
        String safeUsername = username != null ? username : "";
        // A null username becomes empty, leaving only the template's fixed prefix; for example
        // "abc" formats to netti\abc, since the doubled backslash in source is one character.
        return String.format(CHANGE_PASSWORD_USERNAME_TEMPLATE, safeUsername);
    }

    public static String changePasswordWebUrl(String userName) {
        String url = "https://fs.company.example/adfs/portal/updatepassword?username=%s";
        try {
            // URLEncoder turns the backslash into %5C, so the whole name travels as a single query
            // value.
            url = String.format(url, URLEncoder.encode(toNettiUsername(userName), URL_CHARSET_UTF8));
        } catch (UnsupportedEncodingException e) {
            Logger.e("changePasswordWebUrl", e);
            // Falls back to the same page without the username parameter.
            return "https://fs.company.example/adfs/portal/updatepassword"; // Default if username encoding is not allowed
        }

        return url;
    }
}
