package com.evvinia.flasher.odoo;

import java.io.Serializable;

/**
 * A link to another record, sent by the server as [id, name].
 */
public class Many2One implements Serializable {

    public final int id;
    public final String name;

    private Many2One(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Odoo sends False for an empty link, which reads as null.
     */
    static Many2One parse(Object value) {
        if (!(value instanceof Object[]) || ((Object[]) value).length != 2) {
            return null;
        }
        Object[] pair = (Object[]) value;
        return new Many2One((Integer) pair[0], (String) pair[1]);
    }
}
