/*
 * Authenticates the given user and password on the server's common endpoint against the configured
 * database and yields the numeric user id. It does not use the stored user or password
 * preferences.
 */
package com.evvinia.flasher.async;

import androidx.annotation.NonNull;

import de.timroes.axmlrpc.XMLRPCException;

import java.util.HashMap;

public abstract class LoginTask
        extends Task<Integer> {

    @NonNull
    protected final String user;
    @NonNull
    protected final String password;

    public LoginTask(@NonNull String user,
                     @NonNull String password) {

        super();
        this.user = user;
        this.password = password;
    }

    @Override
    protected Integer execute() throws Exception {

        HashMap<String, Object> context = new HashMap<>();

        // Retries are allowed here. The empty context map fills the call's last positional
        // argument.
        Object object = common("authenticate", true, getDatabase(), user, password, context);
        // A false reply becomes an ExplicitException with a readable reason, and any other
        // non-integer reply becomes an XMLRPCException.
        if (Boolean.FALSE.equals(object)) {
            throw new ExplicitException("Utilisateur ou mot de passe invalide");
        }
        if (!(object instanceof Integer)) {
            throw new XMLRPCException("Invalid result during authentication");
        }

        return (Integer) object;
    }
}
