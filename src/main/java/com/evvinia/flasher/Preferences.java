/*
 * Declares each stored setting with its default, from which AndroidAnnotations generates the
 * Preferences_ helper that reads and writes them.
 */
package com.evvinia.flasher;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface Preferences
{
    @DefaultInt(1800)
    int sessionTimeout();

    @DefaultInt(20)
    int httpTimeout();

    /**
     * 0 means no action has been recorded; login writes the current time in milliseconds.
     */
    @DefaultLong(0)
    long lastActionTimestamp();

    @DefaultBoolean(true)
    boolean authScanAuthorised();

    @DefaultString("")
    String user();

    /**
     * -1 marks that no user id is saved, as after logout.
     */
    @DefaultInt(-1)
    int uid();

    @DefaultString("")
    String password();

    @DefaultString("http://203.0.113.10:8070")
    String server();

    @DefaultString("TEST0306")
    String database();

    @DefaultBoolean(false)
    boolean autoValidationEnabled();
}
