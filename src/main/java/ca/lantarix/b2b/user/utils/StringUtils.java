package ca.lantarix.b2b.user.utils;

import android.annotation.SuppressLint;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ca.lantarix.b2b.user.log.Logger;

import java.util.Locale;
import java.util.Map;

/**
 * Utils and extension classes to work conveniently with Strings.
 */
public final class StringUtils {

    /**
     * Country code of the default locale
     */
    @SuppressLint("ConstantLocale")
    public static final String COUNTRY_CODE = Locale.getDefault().getCountry();
    /**
     * The class name is used as the log tag for caught parse errors.
     */
    private static final String TAG = StringUtils.class.getSimpleName();

    private StringUtils() {
    }

    /**
     * Build an uri from the provided params: the paths are appended to {@code url}, then the
     * params are added as query parameters.
     *
     * @param url    The uri to build
     * @param params query params
     * @param path   paths apended onto Uri
     * @return Uri built from params and paths
     */
    public static Uri buildUri(String url, Map<String, String> params, String... path) {
        // params must not be null, since its keys are iterated; pass an empty map for no query.
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        for (String p : path) {
            // appendPath encodes each segment, so a "/" inside one segment becomes %2F instead of
            // adding a level.
            uriBuilder.appendPath(p);
        }

        for (String key : params.keySet()) {
            // The query order follows the map's iteration order.
            uriBuilder.appendQueryParameter(key, params.get(key));
        }

        return uriBuilder.build();
    }

    /**
     * build url with {@link StringUtils#buildUri(String, Map, String...)} without paths
     */
    public static String buildUrl(String url, Map<String, String> params) {
        // No paths are passed, so the varargs array is empty and only query parameters are added.
        Uri uri = buildUri(url, params);
        return uri.toString();
    }

    /**
     * Capitalize all the words in a string
     *
     * @param str            The String to capitalize
     * @param lowerOthers    Should we lowercase other characters?
     * @param delimiterChars The other delimiter characters
     * @return the capitalized String
     */
    public static String capitalizeWords(String str, boolean lowerOthers, char... delimiterChars) {
        if (lowerOthers) {
            // With lowerOthers set, a null input comes back as "".
            str = StringUtils.nullToEmpty(str).toLowerCase();
        }
        // Calling with no delimiter arguments gives an empty array, and the string returns
        // unchanged. To split on whitespace, pass (char[]) null instead.
        int strLen = (delimiterChars == null ? -1 : delimiterChars.length);
        if (isNullOrEmpty(str) || strLen == 0) {
            return str;
        }
        final char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            final char ch = buffer[i];
            if (isDelimiter(ch, delimiterChars)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Example: "mary-ann lee" with delimiters ' ' and '-' becomes "Mary-Ann Lee".
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * Joins two words
     *
     * @param word  Word to start with
     * @param other second word to join
     * @return The joined word
     */
    public static String joinWords(String word, String other) {
        // If word is blank, other is returned as is, even null. Otherwise "ann" and "lee" give
        // "ann lee".
        return isNotBlank(word) ? word.concat(" ").concat(other) : other;
    }

    /**
     * Filter str to return only digits
     */
    public static String digitsOnly(String number) {
        // Example: "(12) 3-4" becomes "1234". Null becomes "".
        return number != null ? number.replaceAll("[^0-9]", "") : "";
    }

    /**
     * Reduce a phone number starting with "+" or "0" to its national number
     *
     * @param number phone number to normalise
     * @return normalised phone number
     */
    public static String normalizePhone(String number) {
        try {
            // Only input starting with "+" or "0" is reparsed, against COUNTRY_CODE. Any other
            // input is returned unchanged.
            if (number.startsWith("+") || number.startsWith("0")) {
                number = String.valueOf(PhoneNumberUtil.getInstance().parse(number,
                        COUNTRY_CODE).getNationalNumber()).trim();
            }
        } catch (NumberParseException e) {
            // On a parse failure, input of five or more characters is kept in its original form.
            Logger.logException(TAG, e);
            // too short to be kept as a number
            if (number.length() < 5)
                return "";
        }
        return nullToEmpty(number);
    }

    /**
     * <p>Capitalizes just the first letter of a String and trims the white spaces if exists</p>
     *
     * @param str the String to Capitalize
     */
    public static String capitalizeFirst(String str) {
        if (str != null) {
            // A single character is returned as is, and only the part after the first character is
            // trimmed. "john " becomes "John".
            if (str.length() > 1)
                str = str.substring(0, 1).toUpperCase() + str.substring(1).trim();
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Capitalize the first characters of 2 strings and join them
     */
    public static String capitalizeAndJoin(String first, String last) {
        // The final trim drops the joining space when one side is empty, so "ann" and null give
        // "Ann".
        return capitalizeFirst(first).concat(" ").concat(capitalizeFirst(last)).trim();
    }

    /**
     * Get the first character of a string
     *
     * @return the first character or null
     */
    @Nullable
    public static String firstCharacter(String string) {
        // The first character may itself be whitespace: " a" returns " ".
        if (isNotBlank(string))
            try {
                return string.substring(0, 1);
            } catch (Exception ignore) {
            }
        return null;
    }

    /**
     * Parse a integer from a string. If an {@link Exception} occurs return the fallback value
     *
     * @param fallback fallback in case of error
     */
    public static int parseIntOrDefault(String string, int fallback) {
        try {
            // Null, empty, non-numeric and out-of-range text such as "3000000000" all fall back
            // and are logged.
            return Integer.parseInt(string);
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return fallback;
        }
    }

    /**
     * Check whether the string is either null or only whitespace
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean isDelimiter(char ch, char[] delimiters) {
        // Null delimiters mean any whitespace character separates words.
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the string is null or empty
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Check whether the string has text. Inverse of {@link #isBlank(String)}
     */
    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static String toStringOrEmpty(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * Optional string: an empty string if the provided string is null.
     *
     * @param nullableString A potentially null string.
     * @return Passed string if not null, else the empty string.
     */
    public static String nullToEmpty(@Nullable String nullableString) {
        return (nullableString == null) ? "" : nullableString;
    }

    /**
     * Define a default string if the first one is null
     */
    public static String defaultIfNull(@Nullable String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Compare the two strings ignoring leading and trailing whitespace
     */
    public static boolean equalsTrimmed(@Nullable String s1, String s2) {
        // A null s1 is always false. When s1 is non-null, s2 must not be null.
        return s1 != null && s1.trim().equals(s2.trim());
    }
}
