package com.evvinia.flasher.odoo;

import java.util.Map;

/**
 * A record filled from the struct that the server returns.
 */
public interface Parsable {

    void parse(Map<String, Object> record);
}
