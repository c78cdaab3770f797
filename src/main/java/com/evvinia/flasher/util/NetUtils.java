/*
 * Static helpers for building URL strings, checking connectivity and reading typed query
 * parameters from a Uri. None of them keep state. The parameter getters come in pairs: one returns
 * null when the key is missing, and the other returns a caller-given default. Values that are
 * present are parsed directly, so malformed text raises the parser's exception instead of giving
 * the default.
 */
package com.evvinia.flasher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

public class NetUtils {

    public static String assemble(final String... pieces) {
        if (pieces != null) {
            final StringBuilder link = new StringBuilder();

            for (final String str : pieces) {
                if ((str != null) && (str.length() > 0)) {
                    // A separator is added only when neither the text so far nor the new piece
                    // supplies one; the first piece never gets one.
                    if ((link.length() > 0) && (link.charAt(link.length() - 1) != '/') && (str.charAt(0) != '/')) {
                        link.append('/');
                    }

                    // Drops exactly one leading slash of the piece when the text already ends in
                    // one.
                    if ((link.length() > 0) && (link.charAt(link.length() - 1) == '/') && (str.charAt(0) == '/')) {
                        link.append(str.substring(1));
                    }
                    else {
                        link.append(str);
                    }
                }
            }
            return link.toString();
        }
        else {
            return null;
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkAvailable(@NonNull final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a connection still being set up counts as available.
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null) && (netInfo.isConnectedOrConnecting());
    }

    //region Query params

    public static Float getFloatQueryParam(final Uri uri, final String key) {
        final String value = uri.getQueryParameter(key);
        // The default-free variant returns null only for a missing key; text such as "abc" throws
        // NumberFormatException.
        return value == null ? null : Float.parseFloat(value);
    }

    public static float getFloatQueryParam(final Uri uri, final String key, final float defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    public static Boolean getBooleanQueryParam(final Uri uri, final String key) {
        // Never null, unlike its siblings: Boolean.parseBoolean yields false for a missing key and
        // for any text other than "true" in any case.
        return Boolean.parseBoolean(uri.getQueryParameter(key));
    }

    public static boolean getBooleanQueryParam(final Uri uri, final String key, final boolean defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static Integer getIntegerQueryParam(final Uri uri, final String key) {
        final String value = uri.getQueryParameter(key);
        return value == null ? null : Integer.parseInt(value);
    }

    public static int getIntQueryParam(final Uri uri, final String key, final int defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public static Long getLongQueryParam(final Uri uri, final String key) {
        final String value = uri.getQueryParameter(key);
        return value == null ? null : Long.parseLong(value);
    }

    public static long getLongQueryParam(final Uri uri, final String key, final long defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public static Double getDoubleQueryParam(final Uri uri, final String key) {
        final String value = uri.getQueryParameter(key);
        return value == null ? null : Double.parseDouble(value);
    }

    public static double getDoubleQueryParam(final Uri uri, final String key, final double defaultValue) {
        final String value = uri.getQueryParameter(key);
        return value != null ? Double.parseDouble(value) : defaultValue;
    }

    public static <E extends Enum<E>> E getEnumQueryParam(final Uri uri, final String key, final Class<E> clazz, final E defaultValue) {
        final String value = uri.getQueryParameter(key);
        // Enum.valueOf needs the exact constant name; any other present value throws
        // IllegalArgumentException instead of returning the default.
        return value != null ? Enum.valueOf(clazz, value) : defaultValue;
    }

    public static Uri uri(@Nullable final String uriString) {
        // A null string maps to a null Uri instead of being passed to Uri.parse.
        return uriString == null ? null : Uri.parse(uriString);
    }

    //endregion
}
