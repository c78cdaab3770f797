/*
 * Looks up a unit by SSCC through getInfo and parses the reply into a Unit. No location is passed,
 * so the SSCC is the lookup key.
 */
package com.evvinia.flasher.async;

import androidx.annotation.NonNull;

import com.evvinia.flasher.odoo.Unit;

public abstract class GetUnitInfosTask
        extends Task<Unit> {

    private final String sscc;

    public GetUnitInfosTask(@NonNull String sscc) {
        this.sscc = sscc;
    }

    @Override
    protected Unit execute() throws Exception {
        Object response = getInfo(sscc, null);
        return Unit.parse(response);
    }

    /**
     * Marks this lookup as an action, so its completion updates the last-action timestamp.
     */
    @Override
    protected boolean isActionTask() {
        return true;
    }
}
