/*
 * Base for background server calls. A subclass implements execute(), which runs on a pool thread
 * and uses the XML-RPC helpers here, and after(), which receives the result or the caught
 * exception on the UI thread. Two shared clients, one for the common endpoint and one for the
 * object endpoint, are built lazily from the server and timeout preferences, and reset() discards
 * them. Model calls go through models(), which prepends database, uid and password from
 * preferences, then through call(), which decides on retries.
 */
package com.evvinia.flasher.async;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.evvinia.flasher.Application;
import com.evvinia.flasher.odoo.Parsable;
import com.evvinia.flasher.util.NetUtils;
import com.evvinia.flasher.util.Provider;
import com.evvinia.flasher.util.Utils;

import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCTimeoutException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import timber.log.Timber;

public abstract class Task<RESULT>
        extends AsyncTask<Object, Void, RESULT> {

    /**
     * Each getter reads these once without locking and rebuilds them under the Task.class lock
     * when null. Because they are volatile, a client published by one worker is visible to the
     * others.
     */
    private static volatile XMLRPCClient common;
    private static volatile XMLRPCClient models;

    /**
     * Shared by all tasks: three threads named RPC#1 to RPC#3 with an unbounded queue, so a fourth
     * concurrent task waits for a free thread.
     */
    public static final ThreadPoolExecutor executor = new MultiThreadExecutor("RPC", 3);
    /**
     * Set by doInBackground when execute() throws and handed to after(); it stays null on success.
     */
    private Exception exception;

    public static void run(@NonNull Task task) {
        // Uses the shared pool instead of AsyncTask's default executor. AsyncTask throws if the
        // same task instance is started twice.
        task.executeOnExecutor(executor);
    }

    public static void reset() {

        // Both clients are cleared under the same lock the getters use, so the next call rebuilds
        // them with the current server and timeout preferences.
        synchronized (Task.class) {
            models = null;
            common = null;
        }
    }

    @NonNull
    protected XMLRPCClient getModelsClient() throws Exception {
        XMLRPCClient client = models;
        if (client == null) {
            synchronized (Task.class) {
                // The field is read again inside the lock, so two threads racing here create only
                // one client.
                client = models;
                if (client == null) {
                    // getServer() is called outside the try, so a missing server setting surfaces
                    // as its own ExplicitException. URL and client errors are wrapped in
                    // XMLRPCException and nothing is cached, so the next call tries again.
                    String server = getServer();
                    try {
                        client = new XMLRPCClient(new URL(server + "/xmlrpc/2/object"), XMLRPCClient.FLAGS_NONE);
                        client.setTimeout(Application.prefs.httpTimeout().get());
                        // The client is assigned only after its timeout is set, so other threads
                        // never see it without the timeout.
                        models = client;
                    }
                    catch (Exception e) {
                        throw new XMLRPCException(e);
                    }
                }
            }
        }
        return client;
    }

    @NonNull
    protected XMLRPCClient getCommonClient() throws Exception {
        // Same lazy, locked construction as getModelsClient, but for the common endpoint that
        // LoginTask's authenticate call uses.
        XMLRPCClient client = common;
        if (client == null) {
            synchronized (Task.class) {
                client = common;
                if (client == null) {
                    String server = getServer();
                    try {
                        client = new XMLRPCClient(new URL(server + "/xmlrpc/2/common"), XMLRPCClient.FLAGS_NONE);
                        client.setTimeout(Application.prefs.httpTimeout().get());
                        common = client;
                    }
                    catch (Exception e) {
                        throw new XMLRPCException(e);
                    }
                }
            }
        }
        return client;
    }

    /* retries on timeouts and on I/O errors while the network is up, up to 3 attempts when allowed */
    protected Object call(@NonNull XMLRPCClient client,
                          @NonNull String method,
                          boolean canRetry,
                          Object... args) throws Exception {
        XMLRPCException exception = null;
        // One attempt when retries are off, three otherwise. With three attempts, the sleep
        // argument is 500 before attempt 2 and 1000 before attempt 3.
        int maxCount = canRetry ? 3 : 1;
        for (int count = 1; count <= maxCount; count++) {
            try {
                if (count > 1) {
                    Utils.sleep((count - 1) * 500);
                }
                return client.call(method, args);
            }
            catch (XMLRPCTimeoutException ex) {
                exception = ex;
                Timber.d(ex, "XMLRPCTimeoutException on call n°%d/%d ...", count, maxCount);
                Timber.d("\t... retry", count);
            }
            catch (XMLRPCException ex) {
                exception = ex;
                Timber.d(ex, "XMLRPCException on call n°%d/%d ...", count, maxCount);
                // Other errors are retried only when caused by an IOException while the task is
                // not cancelled and a network is available. Anything else is rethrown at once, so
                // a server-side fault ends the call on its first attempt.
                if (ex.getCause() instanceof IOException
                    && !isCancelled()
                    && NetUtils.isNetworkAvailable(Application.context)) {
                    Timber.d("\t... retry", count);
                }
                else {
                    Timber.d("\t... it's the end, propagate", count);
                    throw ex;
                }
            }
        }
        // Reached only after every attempt failed in a retryable way. The loop always runs at
        // least once, so this holds the last of those errors.
        throw exception;
    }

    protected Object common(@NonNull String method,
                            boolean canRetry,
                            Object... args) throws Exception {
        // Arguments go to the common endpoint exactly as given, with no database or credentials
        // prepended.
        return call(getCommonClient(), method, canRetry, args);
    }

    protected String getServer() throws Exception {
        String server = Application.prefs.server().get();
        // A blank setting raises an ExplicitException, so after() receives a readable reason
        // instead of a low-level connection error.
        if (Utils.isBlank(server)) {
            throw new ExplicitException("Serveur non configuré");
        }
        return server;
    }

    protected String getDatabase() throws Exception {
        String database = Application.prefs.database().get();
        if (Utils.isBlank(database)) {
            throw new ExplicitException("Base de donnée non configurée");
        }
        return database;
    }

    protected String getPassword() throws Exception {
        String password = Application.prefs.password().get();
        if (Utils.isBlank(password)) {
            throw new ExplicitException("Mot de passe non défini");
        }
        return password;
    }

    protected String getUser() throws Exception {
        String user = Application.prefs.user().get();
        if (Utils.isBlank(user)) {
            throw new ExplicitException("Utilisateur non défini");
        }
        return user;
    }

    protected int getUID() throws Exception {
        int uid = Application.prefs.uid().get();
        // Only a negative uid is rejected; zero passes.
        if (uid < 0) {
            throw new ExplicitException("Utilisateur non défini");
        }
        return uid;
    }

    protected Object models(@NonNull String model,
                            @NonNull String method,
                            boolean canRetry,
                            Object... args) throws Exception {
        // Credentials are read on every call, so changed preferences take effect on the next call
        // without reset().
        String database = getDatabase();
        int uid = getUID();
        String password = getPassword();
        // execute_kw takes database, uid, password, model and method positionally, then the
        // method's own arguments. For example, getInfo sends db, uid, password, "stock.scan",
        // "get_info", an empty list wrapped in a list, and the keyword map.
        List<Object> params = new ArrayList<>(Arrays.asList(database, uid, password, model, method));
        // A null varargs array adds nothing instead of failing.
        if (args != null) {
            params.addAll(Arrays.asList(args));
        }
        return call(getModelsClient(), "execute_kw", canRetry, params.toArray());
    }

    protected <T extends Parsable> T read(@NonNull String model,
                                          @NonNull Provider<T> provider,
                                          int id) throws Exception {

        // Reads one record with all its fields: the id is wrapped in a list and an empty keyword
        // map is passed.
        Object[] result = (Object[]) models(model,
                                            "read",
                                            true,
                                            Arrays.asList(id),
                                            new HashMap<String, Object>());
        // Any reply other than exactly one record map yields null, for example an empty result
        // array.
        if (result.length != 1 || !(result[0] instanceof Map)) {
            return null;
        }
        // The provider supplies a fresh instance, which then fills itself from the record's field
        // map.
        T instance = provider.provide();
        instance.parse((Map<String, Object>) result[0]);
        return instance;
    }

    protected <T extends Parsable> List<T> read(@NonNull String model,
                                                @NonNull List<String> fields,
                                                @NonNull Provider<T> provider,
                                                int... ids) throws Exception {

        // The fields list in the keyword map limits what the server returns, and each returned
        // record becomes a new parsed instance through the provider.
        return Utils.list((Object[]) models(model,
                                            "read",
                                            true,
                                            Arrays.asList(Utils.list(ids)),
                                            new HashMap<String, Object>() {
                                                {
                                                    put("fields", fields);
                                                }
                                            }), record -> {
            T instance = provider.provide();
            instance.parse((Map<String, Object>) record);
            return instance;
        });
    }

    @Nullable
    protected Integer create(@NonNull String model,
                             @NonNull Map<String, Object> values) throws Exception {

        // canRetry is false, so a timed-out create is not sent again and cannot create the record
        // a second time.
        Object value = models(model,
                              "create",
                              false,
                              Arrays.asList(values));
        // A reply that is not an Integer yields null rather than an exception.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return null;
    }

    protected boolean write(@NonNull String model,
                            int id,
                            @NonNull Map<String, Object> values) throws Exception {

        // True only when the server replies with Boolean true; any other reply gives false. Like
        // create, this call is not retried.
        return Boolean.TRUE.equals(models(model,
                                          "write",
                                          false,
                                          Arrays.asList(id, values)));
    }

    protected boolean unlink(@NonNull String model,
                             int id) throws Exception {

        // Same rule as write: true only for a Boolean true reply, with a single attempt.
        return Boolean.TRUE.equals(models(model,
                                          "unlink",
                                          false,
                                          Arrays.asList(id)));
    }

    protected Object getInfo(@Nullable String sscc,
                             @Nullable String location) throws Exception {

        // Positional arguments are one empty list, and the lookup key travels in the keyword map.
        return models("stock.scan",
                      "get_info",
                      true,
                      Arrays.asList(Arrays.asList()),
                      new LinkedHashMap() {
                          {
                              // A non-blank location takes precedence. Otherwise sscc is sent,
                              // even when null, so the map always holds exactly one key.
                              if (!Utils.isBlank(location)) {
                                  put("location_name", location);
                              }
                              else {
                                  put("sscc", sscc);
                              }
                          }
                      });
    }

    @Override
    protected final RESULT doInBackground(Object... objects) {

        try {
            // Exceptions are caught here instead of being left to AsyncTask. onPostExecute
            // therefore still runs, and after() receives the exception with a null result.
            return execute();
        }
        catch (Exception ex) {
            exception = ex;
            return null;
        }
    }

    @WorkerThread
    protected abstract RESULT execute() throws Exception;

    @UiThread
    protected abstract void after(@Nullable RESULT result,
                                  @Nullable Exception exception);

    @Override
    protected final void onPostExecute(RESULT result) {
        // Action tasks record their completion time before after() runs, whether they succeeded or
        // failed. AsyncTask calls onCancelled rather than this method for cancelled tasks, so
        // neither step happens for them.
        if (isActionTask()) {
            Application.prefs.lastActionTimestamp().put(System.currentTimeMillis());
        }
        after(result, exception);
    }

    /**
     * Defaults to false. Subclasses return true to have lastActionTimestamp updated when they
     * finish.
     */
    protected boolean isActionTask() {
        return false;
    }
}
