/*
 * Static helpers used across the app: null-tolerant string tests, trimming and formatting;
 * membership tests on arrays and collections; mapping, filtering and predicate checks through the
 * nested Checker, Op, Filter and Mapper interfaces; day arithmetic on calendars; SHA-256 hex
 * hashing; stream-to-file copying; and Android lookups for bundles, MIME types, plural strings and
 * permissions. Most methods stand alone, and many build on isBlank and eq. The only shared state
 * is the two static date defaults read by getCalendar, which feeds getDayCalendar, getDays and
 * getNightsBetween, and the MessageFormat cache used by getPlural. There is no required call
 * order.
 */
package com.evvinia.flasher.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LruCache;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import timber.log.Timber;

public class Utils {
    /**
     * Locale for every calendar built by getCalendar; null means the device default. It is a
     * mutable static, so setting it affects all later date calculations in the process.
     */
    public static Locale DEFAULT_DATE_LOCALE = null;
    /**
     * Time zone for every calendar built by getCalendar; null means the device default. Day
     * boundaries in getDays depend on it, so changing it can move a date onto a different day.
     */
    public static TimeZone DEFAULT_TIMEZONE = null;

    /**
     * Parsed plural patterns keyed by string resource id, holding at most 10 entries, so getPlural
     * parses each pattern once until it is evicted.
     */
    final static public LruCache<Integer, MessageFormat> plurals = new LruCache<Integer, MessageFormat>(10);
    public static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early; it is logged and the thread stays interrupted.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Timber.w(e, "Interrupted while sleeping");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns null rather than the text "null" when the object is null.
     */
    public static String toString(Object object) {
        return object==null?null:object.toString();
    }

    /**
     * Logs a bundle at verbose level as a tree: a header line for the key, then one line per
     * entry. Nested bundles are logged recursively under their own key with one more tab of
     * indent. A null bundle logs nothing.
     */
    public static void logBundle(Bundle bundle, String key, String prefix) {
        if (bundle != null) {
            Timber.v(prefix + "- '" + key + "' : ");
            for (String bundleKey : bundle.keySet()) {
                Object value = bundle.get(bundleKey);
                if (value instanceof Bundle) {
                    logBundle((Bundle) value, bundleKey, prefix + "\t");
                } else {
                    Timber.v(prefix + "\t- '" + bundleKey + "' : '" + value + "'");
                }
            }
        }
    }

    /**
     * Only "\n" is replaced, so in "a\r\nb" the "\r" stays before the "<br/>".
     */
    public static String toPseudoHtml(String in) {
        return in==null?null:in.replaceAll("\\n", "<br/>");
    }

    /**
     * Loads the resource text once, parses it as a MessageFormat and caches it by resource id,
     * then formats with count as the single argument {0}, so a choice pattern inside the string
     * can pick the plural form. The resource text is converted with toString, so any styling in it
     * is dropped.
     */
    public static String getPlural(@NonNull Context context, @StringRes int text, int count) {
        MessageFormat messageFormat = plurals.get(text);
        if (messageFormat == null) {
            String raw = context.getResources().getText(text).toString();
            messageFormat = new MessageFormat(raw);
            plurals.put(text, messageFormat);
        }
        return messageFormat.format(new Object[] { count });
    }

    /**
     * With no arguments the raw text is returned untouched, so a literal "%" in it is never
     * parsed. With arguments, String.format uses the default locale.
     */
    public static String format(String raw, Object... args) {
        if (raw==null) {
            return null;
        } else if (args==null||args.length==0) {
            return raw;
        } else {
            return String.format(raw, args);
        }
    }

    /**
     * Only the first char is upper-cased, using the default locale, and the rest is kept as is:
     * "hELLO" becomes "HELLO". Null and empty input are returned unchanged.
     */
    public static String capitalize(String in) {
        return in==null||in.isEmpty()?in:in.substring(0,1).toUpperCase() + in.substring(1);
    }

    /**
     * Uses String.trim, so every char up to and including a space counts as blank, including
     * control chars and not only the four that isBlank(char) accepts.
     */
    public static boolean isBlank(CharSequence cs) {
        return cs==null||TextUtils.isEmpty(cs.toString().trim());
    }
    /**
     * True when cs is blank or equals other. Blank is tested first, so a null cs never reaches
     * equals.
     */
    public static boolean isBlankOr(CharSequence cs, Object other) {
        return isBlank(cs)||cs.equals(other);
    }
    /**
     * Linear scan. An empty others list always gives false.
     */
    public static boolean isOne(char c, @NonNull char... others) {
        for (char o : others) {
            if (c==o) {
                return true;
            }
        }
        return false;
    }
    /**
     * Strings use String.trim, which strips all chars up to a space. Other char sequences are
     * stripped only of the newline, return, tab and space recognised by isBlank(char), so the two
     * paths can differ on other control chars. cs must not be null.
     */
    public static CharSequence trim(CharSequence cs) {
        if (cs instanceof String) {
            return ((String) cs).trim();
        } else {
            int strLen;
            if ((strLen = cs.length()) > 0) {
                int start;
                for (start = 0; start < strLen && isBlank(cs.charAt(start)); ++start) {
                }

                int end;
                // The end scan stops at start, so an all-blank input gives start equal to the
                // length and an empty result. For "  " start ends at 2 and subSequence(2, 2) is
                // "".
                for (end = cs.length() - 1; end > start && isBlank(cs.charAt(end)); --end) {
                }

                return cs.subSequence(start, Math.min(strLen, end + 1));
            } else {
                return cs;
            }
        }
    }
    /**
     * Strips any of the given chars from both ends. For "--a-b--" with '-' this gives "a-b", since
     * inner chars are kept. cs must not be null.
     */
    public static CharSequence trim(CharSequence cs, char... others) {
        int strLen;
        if ((strLen = cs.length()) > 0) {
            int start;
            for (start = 0; start < strLen && isOne(cs.charAt(start), others); ++start) {
            }

            int end;
            for (end = cs.length() - 1; end > start && isOne(cs.charAt(end), others); --end) {
            }

            return cs.subSequence(start, Math.min(strLen, end + 1));
        } else {
            return cs;
        }
    }
    /**
     * Strips the given chars from the start only. If every char matches, start reaches the length
     * and the result is empty.
     */
    public static CharSequence ltrim(CharSequence cs, char... others) {
        int strLen;
        if ((strLen = cs.length()) > 0) {
            int start;
            for (start = 0; start < strLen && isOne(cs.charAt(start), others); ++start) {
            }

            return cs.subSequence(start, strLen);
        } else {
            return cs;
        }
    }
    /**
     * Strips the given chars from the end only. The scan may go down to -1, so an all-matching
     * input gives subSequence(0, 0), which is empty.
     */
    public static CharSequence rtrim(CharSequence cs, char... others) {
        int strLen;
        if ((strLen = cs.length()) > 0) {
            int end;
            for (end = cs.length() - 1; end >= 0 && isOne(cs.charAt(end), others); --end) {
            }

            return cs.subSequence(0, Math.min(strLen, end + 1));
        } else {
            return cs;
        }
    }
    /**
     * Same scan as the CharSequence version, but it edits the Editable in place by deleting from
     * end + 1 to the old length. If every char matches, all of it is deleted.
     */
    public static void rtrim(Editable cs, char... others) {
        int strLen;
        if ((strLen = cs.length()) > 0) {
            int end;
            for (end = cs.length() - 1; end >= 0 && isOne(cs.charAt(end), others); --end) {
            }
            cs.delete(end + 1, strLen);
        }
    }

    /**
     * Exact, case-sensitive lookup by constant name. A blank name gives null without logging, and
     * an unknown name is logged as an error and also gives null, so callers only ever see null on
     * failure.
     */
    public static <T extends Enum<T>> T enumFromString(@NonNull Class<T> element,
                                                       @Nullable String name) {
        T enumElement = null;
        if (!isBlank(name)) {
            try {
                enumElement = Enum.valueOf(element, name);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Error mapping %s to %s", name, element.getSimpleName());
            }
        }
        return enumElement;
    }
    public static String name(@Nullable Enum element) {
        return element==null?null:element.name();
    }

    /**
     * Returns the first non-null argument, or null if there is none or the array itself is null.
     */
    public static<T> T notNull(T... tt) {
        if (tt!=null) {
            for (T t : tt) {
                if (t!=null) {
                    return t;
                }
            }
        }
        return null;
    }
    /**
     * Returns the first argument that isBlank rejects, so "  " is skipped. Returns null when none
     * qualifies.
     */
    public static String notBlank(String... tt) {
        if (tt!=null) {
            for (String t : tt) {
                if (!isBlank(t)) {
                    return t;
                }
            }
        }
        return null;
    }
    public static boolean nonNull(Object o) {return o!=null;}
    /**
     * Returns null for null, empty or whitespace-only input; otherwise the same instance,
     * untrimmed.
     */
    public static<T extends CharSequence> T nullIfBlank(T in) {
        return isBlank(in)?null:in;
    }

    /**
     * Adds the prefix only when it is missing, so applying it twice is harmless: prefix("x", "/")
     * gives "/x", and prefix("/x", "/") stays "/x". A null argument returns in unchanged.
     */
    public static String prefix(@Nullable String in, @Nullable String prefix) {
        return in==null||prefix==null||in.startsWith(prefix)?in:(prefix + in);
    }
    /**
     * Adds the suffix only when it is missing: suffix("name", ".txt") gives "name.txt", and
     * "name.txt" stays as is. A null argument returns in unchanged.
     */
    public static String suffix(@Nullable String in, @Nullable String suffix) {
        return in==null||suffix==null||in.endsWith(suffix)?in:(in + suffix);
    }

    /**
     * True if any non-null element of in is identical or equal to any candidate. Null elements of
     * in are skipped, so a null in both arrays never counts as a match.
     */
    public static<T> boolean containsOne(T[] in, T[] candidates) {
        if (in!=null&&candidates!=null) {
            for (T i : in) {
                if (i != null) {
                    for (T c : candidates) {
                        if (i == c || i.equals(c)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    public static boolean contains(long[] items, long item) {
        if (items!=null) {
            for (long i : items) {
                if (item == i) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean contains(int[] items, int item) {
        if (items!=null) {
            for (int i : items) {
                if (item == i) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Compares with ==, so a NaN item never matches, while 0.0f and -0.0f do match.
     */
    public static boolean contains(float[] items, float item) {
        if (items!=null) {
            for (float i : items) {
                if (item == i) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Compares with ==, so a NaN item never matches, while 0.0 and -0.0 do match.
     */
    public static boolean contains(double[] items, double item) {
        if (items!=null) {
            for (double i : items) {
                if (item == i) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean contains(char[] in, char what) {
        if (in!=null) {
            for (char w : in) {
                if (what == w) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses eq, so a null what matches a null element.
     */
    public static boolean contains(String[] in, String what) {
        if (in!=null) {
            for (String item : in) {
                if (eq(what, item)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses eq, so a null what matches a null element, and what's own equals decides each match.
     */
    public static<T, V extends T> boolean contains(T[] in, V what) {
        if (in !=null) {
            for (T item : in) {
                if (eq(what, item)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Case-insensitive; a null what matches only a null element.
     */
    public static boolean containsIgnoreCase(String[] in, String what) {
        if (in!=null) {
            for (String item : in) {
                if (eqIgnoreCase(what, item)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null value. Otherwise
     * left's equals decides.
     */
    public static boolean eq(Object left, Object right) {
        return left==null?right==null:left.equals(right);
    }
    public static boolean eqIgnoreCase(String left, String right) {
        return left==null?right==null:left.equalsIgnoreCase(right);
    }

    /**
     * Exact negation of eq, with the same null rules.
     */
    public static boolean neq(Object left, Object right) {
        return left==null?right!=null:!left.equals(right);
    }

    public static void logIntent(Intent in, String prefix) {
    }

    /**
     * Content URIs ask the content resolver for their type. File URIs map their extension through
     * the platform MIME table. Any other scheme, or an unknown extension, gives null.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String fileExtension
                    = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension);
        }
        return mimeType;
    }

    /**
     * Copies in 2048-byte chunks until read signals end of stream. FileOutputStream creates the
     * target or overwrites it. The output is closed even when reading or writing fails, which can
     * leave a partly written file. The input stream is not closed here; the caller still owns it.
     */
    public static void copy(@NonNull final InputStream in, @NonNull final File to) throws IOException {
        byte[] buffer = new byte[2048];
        OutputStream out = new FileOutputStream(to);
        try {
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Returns null only when SHA-256 is unavailable.
     */
    private static byte[] sha256(@NonNull String string,
                                 @Nullable String salt) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder builder = new StringBuilder();
            builder.append(string);
            if (salt != null) {
                builder.append(salt);
            }
            // The salt is joined with no separator, and the bytes use the platform default
            // charset, so the same text always gives the same digest on the same platform.
            return md.digest(builder.toString().getBytes());
        } catch (NoSuchAlgorithmException e) { // no such algorithm
            Timber.e(e, "cannot happen for SHA-256");
            return null;
        }
    }
    /**
     * Hex-encodes the 32-byte digest as 64 lowercase chars. Each byte is masked with 0xFF so
     * negative bytes print as two digits (-1 gives "ff"), and single-digit values are padded with
     * a zero (10 gives "0a").
     */
    public static String hash(@NonNull String string) {
        byte[] digest = sha256(string, null);
        if (digest == null) {
            return null;
        } else {
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xFF & digest[i]);
                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        }
    }

    /**
     * Joins the non-blank strings and puts the separator only between kept ones: ("-", "a", " ",
     * "b") gives "a-b". All-blank input gives "", and a null array gives null. A null separator
     * joins with nothing between.
     */
    public static String toStringWithSeparator(String separator, String... strings) {
        if (strings!=null) {
            StringBuilder builder = new StringBuilder();
            for (String string : strings) {
                if (!isBlank(string)) {
                    if (separator!=null&&builder.length()!=0) {
                        builder.append(separator);
                    }
                    builder.append(string);
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Counts calendar days inclusively, after moving both dates to local midnight. From 1 March
     * 15:00 to 3 March 08:00 the gap is 2 days, so it returns 3. Argument order does not matter
     * because of Math.abs, and the same day gives 1.
     */
    public static int getDays(@NonNull Date from, @NonNull Date to) {
        Calendar calendarFrom = getDayCalendar(from);
        Calendar calendarTo = getDayCalendar(to);
        long timeFrom = calendarFrom.getTimeInMillis();
        long timeTo = calendarTo.getTimeInMillis();
        long differenceMs = Math.abs(timeTo - timeFrom);
        // Rounded, as a day across a daylight saving change lasts 23 or 25 h
        return (int) Math.round((double) differenceMs / DateUtils.DAY_IN_MILLIS) + 1;
    }
    /**
     * One less than the inclusive day count, never below 0: the example above gives 2 nights, and
     * a single day gives 0.
     */
    public static int getNightsBetween(@NonNull Date from, @NonNull Date to) {
        return Math.max(0, getDays(from, to) - 1);
    }
    /**
     * Keeps the date and clears the time of day to 00:00:00.000 in the calendar's zone, so two
     * dates on the same local day give equal times.
     */
    public static Calendar getDayCalendar(@Nullable Date date) {
        Calendar calendar = getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
    /**
     * Uses the static time zone and locale where set, falling back to device defaults for either
     * one. Weeks start on Monday. Lenient mode lets out-of-range fields roll over. A null date
     * leaves the calendar at the current time.
     */
    public static Calendar getCalendar(@Nullable Date date) {
        Calendar calendar = DEFAULT_TIMEZONE != null ? (DEFAULT_DATE_LOCALE != null ? Calendar.getInstance(DEFAULT_TIMEZONE, DEFAULT_DATE_LOCALE) : Calendar.getInstance(DEFAULT_TIMEZONE)) : DEFAULT_DATE_LOCALE != null ? Calendar.getInstance(DEFAULT_DATE_LOCALE) : Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setLenient(true);
        if (date!=null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /**
     * Arithmetic mean; a null or empty input gives 0. For (1, 2, 4) the result is 7/3, about
     * 2.333.
     */
    public static float avg(float... numbers) {
        float stat = 0;
        if (numbers!= null && numbers.length>0) {
            for (float i : numbers) {
                stat += i;
            }
            stat /= numbers.length;
        }
        return stat;
    }
    /**
     * Arithmetic mean; a null or empty input gives 0.
     */
    public static double avg(double... numbers) {
        double stat = 0;
        if (numbers!= null && numbers.length>0) {
            for (double i : numbers) {
                stat += i;
            }
            stat /= numbers.length;
        }
        return stat;
    }

    /**
     * Clamps value into [min, max]: between(0, 10, 15) gives 10 and between(0, 10, -3) gives 0. If
     * min is greater than max, the result is min.
     */
    public static int between(int min, int max, int value) {
        return Math.max(min, Math.min(max, value));
    }
    /**
     * Same clamping as the int version, on long values.
     */
    public static long between(long min, long max, long value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sums the sizes of all non-null collections; null entries and a null array add 0.
     */
    public static int count(@Nullable Collection... collections) {
        int totalCount = 0;
        if (collections != null) {
            for (Collection collection : collections) {
                if (collection!=null) {
                    totalCount += collection.size();
                }
            }
        }
        return totalCount;
    }
    public static boolean isEmpty(@Nullable Collection collection) {
        return collection==null||collection.isEmpty();
    }
    /**
     * A null array gives a new empty ArrayList. Otherwise the result is the fixed-size
     * Arrays.asList view backed by the array, so add and remove throw.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... in) {
        return in==null?new ArrayList<>():Arrays.asList(in);
    }
    /**
     * Sorts in place by natural order and returns the same list, so calls can be chained. A null
     * list stays null.
     */
    public static <T extends Comparable<? super T>> List<T> sort(@Nullable List<T> list) {
        if (list!=null) {
            Collections.sort(list);
        }
        return list;
    }
    /**
     * Returns null for a null or empty map. Otherwise returns a list, possibly empty, of every key
     * whose value equals value under eq, in the map's iteration order.
     */
    public static <T> List<String> keys(Map<String, T> map, T value) {
        List<String> keys = null;
        if (map!=null&&!map.isEmpty()) {
            keys = new ArrayList<>(map.size());
            for (Map.Entry<String, T> entry : map.entrySet()) {
                if (eq(value, entry.getValue()))
                    keys.add(entry.getKey());
            }
        }
        return keys;
    }
    public static <T> boolean contains(@Nullable Collection<T> collection, @Nullable T item) {
        return collection!=null&&collection.contains(item);
    }
    /**
     * Walks the cause chain recursively and returns true if any throwable in it is an instance of
     * in or of a subclass. The walk ends at a null cause, or at a throwable that names itself as
     * its cause.
     */
    public static boolean hasCause(@Nullable final Throwable exception, @NonNull final Class<? extends Throwable> in) {
        if (exception != null) {
            if (in.isAssignableFrom(exception.getClass())) {
                return true;
            }
            Throwable cause = exception.getCause();
            if (cause != exception) {
                return hasCause(cause, in);
            }
        }
        return false;
    }
    /**
     * Removes in place every item the filter rejects, through the iterator, so the collection must
     * support removal. A null collection or null filter does nothing.
     */
    public static<T> void filter(@Nullable Collection<T> items, @Nullable Filter<? super T> filter) {
        if (items!=null&&filter!=null) {
            Iterator<T> iterator = items.iterator();
            while (iterator.hasNext()) {
                T item = iterator.next();
                if (!filter.keep(item)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Indexes items by the key the mapper returns. Null items and null keys are skipped. When two
     * items share a key, the later one replaces the earlier one. Never returns null: null input
     * gives an empty array.
     */
    @NonNull
    public static<T> LongSparseArray<T> sparse(@Nullable Collection<T> items, @NonNull Mapper<? super T, Long> map) {
        LongSparseArray<T> sparse;
        if (items != null) {
            sparse = new LongSparseArray<>(items.size());
            for (T t : items) {
                if (t!=null) {
                    Long key = map.map(t);
                    if (key != null) {
                        sparse.put(key, t);
                    }
                }
            }
        } else {
            sparse = new LongSparseArray<>(0);
        }
        return sparse;
    }
    /**
     * Boxes the values into a list. A null array gives null.
     */
    @Nullable
    public static List<Integer> list(int... values) {
        return list(values, Integer::valueOf);
    }
    /**
     * Maps each int and drops null results, so the list can be shorter than the array. A null
     * array or null mapper gives null.
     */
    @Nullable
    public static<TO> List<TO> list(int[] values, @Nullable Mapper<? super Integer, TO> map) {
        List<TO> dest;
        if (values != null && map != null) {
            dest = new ArrayList<>(values.length);
            for (int from : values) {
                TO to = map.map(from);
                if (to != null) {
                    dest.add(to);
                }
            }
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Delegates to the Collection overload, so null elements are skipped and null mapped values
     * dropped.
     */
    @Nullable
    public static<FROM,TO> List<TO> list(@Nullable FROM[] from, @Nullable Mapper<? super FROM, TO> map) {
        List<TO> dest;
        if (from != null && map != null) {
            dest = list(Arrays.asList(from), map);
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Null inputs are skipped and null outputs dropped. The list keeps the order of the remaining
     * inputs.
     */
    @Nullable
    public static<FROM,TO> List<TO> list(@Nullable Mapper<? super FROM, TO> map, @Nullable FROM... froms) {
        List<TO> dest;
        if (froms != null && map != null) {
            dest = new ArrayList<>(froms.length);
            for (FROM from : froms) {
                if (from != null) {
                    TO to = map.map(from);
                    if (to != null) {
                        dest.add(to);
                    }
                }
            }
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Result size is at most from.size(): null items are skipped and null mapped values dropped. A
     * null source or mapper gives null, not an empty list.
     */
    @Nullable
    public static<FROM,TO> List<TO> list(@Nullable Collection<FROM> from,
                                         @Nullable Mapper<? super FROM, TO> map) {
        List<TO> dest;
        if (from != null && map != null) {
            dest = new ArrayList<>(from.size());
            for (FROM item : from) {
                if (item != null) {
                    TO mapped = map.map(item);
                    if (mapped != null) {
                        dest.add(mapped);
                    }
                }
            }
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Appends mapped values to dest, skipping null items and null results. Nothing happens if any
     * of the three arguments is null.
     */
    @Nullable
    public static<FROM,TO> void addAll(@Nullable Collection<TO> dest,
                                         @Nullable Collection<FROM> from,
                                         @Nullable Mapper<? super FROM, TO> map) {
        if (dest!=null&&from != null&& map != null) {
            for (FROM item : from) {
                if (item != null) {
                    TO mapped = map.map(item);
                    if (mapped != null) {
                        dest.add(mapped);
                    }
                }
            }
        }
    }
    /**
     * Same filtering as list(Mapper, FROM...): null inputs are skipped, null outputs dropped, and
     * null arguments give null.
     */
    @Nullable
    public static<FROM,TO> List<TO> asList(@Nullable Mapper<? super FROM, TO> map, @Nullable FROM... froms) {
        List<TO> dest;
        if (froms != null && map != null) {
            dest = new ArrayList<>(froms.length);
            for (FROM from : froms) {
                if (from != null) {
                    TO to = map.map(from);
                    if (to != null) {
                        dest.add(to);
                    }
                }
            }
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Like list, but collects into a LinkedHashSet, so duplicates after mapping collapse to the
     * first one seen while first-seen order is kept.
     */
    @Nullable
    public static<FROM,TO> Set<TO> set(@Nullable Collection<FROM> from,
                                         @Nullable Mapper<? super FROM, TO> map) {
        Set<TO> dest;
        if (from != null && map != null) {
            dest = new LinkedHashSet<>(from.size());
            for (FROM item : from) {
                if (item != null) {
                    TO mapped = map.map(item);
                    if (mapped != null) {
                        dest.add(mapped);
                    }
                }
            }
        } else {
            dest = null;
        }
        return dest;
    }
    /**
     * Runs op on each non-null item and returns the same iterable for chaining. The op is never
     * given null.
     */
    @Nullable
    public static<ITEM, ITEMS extends Iterable<ITEM>> ITEMS foreach(@Nullable ITEMS items,
                                                                    @Nullable Op<ITEM> op) {
        if (items != null && op!=null) {
            for (ITEM item : items) {
                if (item!=null) {
                    op.on(item);
                }
            }
        }
        return items;
    }
    /**
     * Array form with the op first; it skips nulls and returns the same array.
     */
    @Nullable
    public static<ITEM> ITEM[] foreach(@Nullable Op<ITEM> op, @Nullable ITEM... items) {
        if (items != null && op!=null) {
            for (ITEM item : items) {
                if (item!=null) {
                    op.on(item);
                }
            }
        }
        return items;
    }
    /**
     * Array form with the array first; it skips nulls and returns the same array.
     */
    @Nullable
    public static<ITEM> ITEM[] foreach(@Nullable ITEM[] items, @Nullable Op<ITEM> op) {
        if (items != null && op!=null) {
            for (ITEM item : items) {
                if (item!=null) {
                    op.on(item);
                }
            }
        }
        return items;
    }

    /**
     * Passes each element to every op, in the given order, before removing it, so after a full run
     * the collection is empty. Unlike foreach, null elements are passed to the ops. If an op
     * throws, the current element is left in the collection.
     */
    @SafeVarargs
    public static<T> void deleteAll(Collection<T> data, Op<T>... deleteOps) {
        if (data != null) {
            for (Iterator<T> iterator = data.iterator(); iterator.hasNext(); ) {
                T datum = iterator.next();
                if (deleteOps!= null) {
                    for (Op<T> deleteOp : deleteOps) {
                        deleteOp.on(datum);
                    }
                }
                iterator.remove();
            }
        }
    }

    /**
     * True as soon as one item passes. Null items are handed to the checker. A null input or null
     * checker gives false.
     */
    public static<T> boolean oneTrue(@Nullable Iterable<T> items, @Nullable Checker<T> checker) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (checker.check(item)) {
                    return true;
                }
            }
        }
        return false;
    }
    public static<T> boolean oneTrue(@Nullable Checker<T> checker, @Nullable T... items) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (checker.check(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False as soon as one item fails. An empty or null input, or a null checker, gives true.
     */
    public static<T> boolean allTrue(@Nullable Iterable<T> items, @Nullable Checker<T> checker) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (!checker.check(item)) {
                    return false;
                }
            }
        }
        return true;
    }
    public static<T> boolean allTrue(@Nullable Checker<T> checker, @Nullable T... items) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (!checker.check(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True as soon as one item fails the check. Null input gives false.
     */
    public static<T> boolean oneFalse(@Nullable Iterable<T> items, @Nullable Checker<T> checker) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (!checker.check(item)) {
                    return true;
                }
            }
        }
        return false;
    }
    public static<T> boolean oneFalse(@Nullable Checker<T> checker, @Nullable T... items) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (!checker.check(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False as soon as one item passes the check. Empty or null input gives true.
     */
    public static<T> boolean allFalse(@Nullable Iterable<T> items, @Nullable Checker<T> checker) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (checker.check(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static<T> boolean allFalse(@Nullable Checker<T> checker, @Nullable T... items) {
        if (items != null && checker!=null) {
            for(T item : items) {
                if (checker.check(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks each permission against the current grant state through allTrue, so an empty list
     * returns true.
     */
    public static boolean checkAllPermissionsGranted(@NonNull Context context, @NonNull String... permissions) {
        return allTrue(asList(permissions), permission->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Reads a permission request result: true only when both arrays are non-null, have the same
     * length, and every entry is granted. Two empty arrays give true. The permission names
     * themselves are not checked.
     */
    public static boolean checkAllPermissionsGranted(String[] permissions, int[] result ) {
        if (permissions != null && result != null && permissions.length == result.length) {
            for (int grantResult : result) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the first non-null item. Only when none exists is the backup asked, so a costly
     * default is built only when needed.
     */
    public static<T> T NVL(Provider<T> backup, T... items) {
        if (items!=null) {
            for (T item : items) {
                if (item!=null) {
                    return item;
                }
            }
        }
        return backup==null?null:backup.provide();
    }
    /**
     * The backup is called only when item is null; a null backup gives null.
     */
    public static<T> T NVL(T item, Provider<T> backup) {
        return item!=null?item:
                backup==null?null:backup.provide();
    }
    /**
     * Tries each provider in order and stops at the first non-null value, so later providers are
     * never called. Null providers are skipped.
     */
    public static<T> T NVL(T item, Provider<T>... backups) {
        if (item!=null) {
            return item;
        } else {
            if (backups!=null ) {
                for (Provider<T> provider : backups) {
                    if (provider!=null) {
                        T provided = provider.provide();
                        if (provided!=null) {
                            return provided;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Predicate used by the oneTrue, allTrue, oneFalse and allFalse methods. It must accept null,
     * because those loops pass elements through unfiltered.
     */
    public interface Checker<ITEM> {
        boolean check(@Nullable ITEM item);
    }
    /**
     * Action used by foreach and deleteAll.
     */
    public interface Op<ON> {
        void on(@NonNull ON item);
    }
    /**
     * Returns true to keep an item in the collection passed to filter.
     */
    public interface Filter<ITEM> {
        boolean keep(ITEM item);
    }
    /**
     * Conversion used by list, set, addAll, asList and sparse. A null result means the item is
     * left out, or is not indexed in sparse.
     */
    public interface Mapper<FROM, TO> {
        TO map(FROM item);
    }

    /**
     * Matches the whole text against the platform email pattern; a partial match is not enough.
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only newline, carriage return, tab and space count; other whitespace does not.
     */
    public static boolean isBlank(char symbol) {
        return symbol=='\n'||symbol=='\r'||symbol=='\t'||symbol==' ';
    }
}
