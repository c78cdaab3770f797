/*
 * Moves a unit, identified by its SSCC, to a named location through the stock.scan move_lu server
 * method and parses the reply into a Message. After a failed attempt it reads the unit's current
 * information. If the unit already sits at the target, the move counts as done and null is
 * returned instead of another attempt.
 */
package com.evvinia.flasher.async;

import androidx.annotation.NonNull;

import com.evvinia.flasher.odoo.Message;
import com.evvinia.flasher.odoo.Unit;

import java.util.Arrays;
import java.util.LinkedHashMap;

import timber.log.Timber;

public abstract class MoveUnitInfosTask
        extends Task<Message> {
    @NonNull
    protected final String sscc;
    @NonNull
    protected final String location;

    public MoveUnitInfosTask(@NonNull String sscc,
                             @NonNull String location) {

        super();
        this.sscc = sscc;
        this.location = location;
    }

    @Override
    protected Message execute() throws Exception {
        // Allows up to four move attempts: failures is tested before it is incremented, so the
        // fourth failure is rethrown.
        int failures = 0;
        while (true) {
            try {
                // moveUnit makes a single attempt because canRetry is false, so this loop is the
                // only retry and each pass sends a new move request.
                return Message.read(moveUnit(sscc, location));
            }
            catch (Exception e) {
                if (failures++ > 2) {
                    throw e;
                }
                Timber.w(e, "Error calling move_lu, retry %d / 2", failures);
                // If this lookup throws, the exception escapes the catch block and ends the loop
                // at once, so the original move error is not rethrown.
                Unit unit = Unit.parse(getInfo(sscc, null));
                if (location.equals(unit.location_id.name)) {
                    /* the unit is already at the target location despite the error */
                    return null;
                }
            }
        }
    }

    protected String moveUnit(@NonNull String sscc,
                              @NonNull String location) throws Exception {

        // Positional arguments are one empty list, and the unit and target travel in the keyword
        // map as sscc and location_name.
        return (String) models("stock.scan",
                               "move_lu",
                               false,
                               Arrays.asList(Arrays.asList()),
                               new LinkedHashMap() {
                                   {
                                       put("sscc", sscc);
                                       put("location_name", location);
                                   }
                               });
    }

    @Override
    protected boolean isActionTask() {
        return true;
    }
}
