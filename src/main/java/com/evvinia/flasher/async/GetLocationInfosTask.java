/*
 * Looks up a location by name through getInfo and parses the reply into a Location. Because it is
 * an action task, finishing it updates the last-action timestamp. Subclasses supply after().
 */
package com.evvinia.flasher.async;

import androidx.annotation.NonNull;

import com.evvinia.flasher.odoo.Location;

public abstract class GetLocationInfosTask
        extends Task<Location> {

    private final String location;

    public GetLocationInfosTask(@NonNull String location) {
        this.location = location;
    }

    @Override
    protected Location execute() throws Exception {
        Object response = getInfo(null, location);
        return Location.parse(response);
    }

    @Override
    protected boolean isActionTask() {
        return true;
    }
}
