/*
 * Checks that Unit and Location turn the struct maps the server returns into fields. Two-element
 * arrays become links with an id and a name, and false becomes null for links, statuses and
 * messages. Booleans are kept as they are, and a message string is read as JSON into a code and a
 * text. The struct helper builds each map from alternating key and value arguments.
 */
package com.evvinia.flasher.odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The records read from get_info's structs, shaped as the stand-in server sends them.
 */
public class OdooRecordsTest {

    /** A struct as get_info returns it, which the tasks hand on as an Object. */
    private static Object struct(Object... pairs) {
        Map<String, Object> struct = new HashMap<>();
        // Keys sit at even positions with their value right after, so an odd number of arguments
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            struct.put((String) pairs[i], pairs[i + 1]);
        }
        return struct;
    }

    @Test
    public void palletReadsMany2OneNamesFalseAsNullAndItsMessage() {
        Unit unit = Unit.parse(struct("location_id", new Object[] {1, "STOCK"},
                                      "product_id", new Object[] {12, "Pommes Gala"},
                                      "partner_id", false,
                                      "repacking_id", new Object[] {7, "RECO1"},
                                      "is_blocked", true,
                                      "statuses", "Contrôle qualité",
                                      "message", false));
        assertEquals("STOCK", unit.location_id.name);
        assertEquals("Pommes Gala", unit.product_id.name);
        // partner_id was sent as false, which Many2One.parse turns into null instead of a link.
        assertNull(unit.partner_id);
        assertEquals(7, unit.repacking_id.id);
        assertTrue(unit.is_blocked);
        assertEquals("Contrôle qualité", unit.statuses);
        // A message sent as false gives null, so callers must check it before reading code or
        // text.
        assertNull(unit.message);

        // All links, the flag and the status are false here, and only the message carries content,
        // which is how an unknown pallet is answered.
        Unit unknown = Unit.parse(struct("location_id", false, "product_id", false, "partner_id", false,
                                         "repacking_id", false, "is_blocked", false, "statuses", false,
                                         "message", "{\"code\": 1, \"text\": \"Unknown pallet 0123\"}"));
        assertNull(unknown.location_id);
        // statuses sent as false must come back null, not throw a ClassCastException.
        assertNull(unknown.statuses);
        assertEquals(1, unknown.message.code);
        assertEquals("Unknown pallet 0123", unknown.message.text);
    }

    @Test
    public void locationReadsItsFlagsAndMessage() {
        // location_id is not among the fields Location.parse reads, so this extra key is ignored.
        Location location = Location.parse(struct("location_id", new Object[] {6, "QUAI1"},
                                                  "is_full", false,
                                                  "is_shipment", true,
                                                  "is_multi", true,
                                                  "message", "{\"code\": 4, \"text\": \"Location QUAI1 contains 2 pallets\"}"));
        assertFalse(location.is_full);
        assertTrue(location.is_shipment);
        assertTrue(location.is_multi);
        // The code and text come from parsing the message string as JSON, giving code 4 here.
        assertEquals(4, location.message.code);
        assertEquals("Location QUAI1 contains 2 pallets", location.message.text);
    }
}
