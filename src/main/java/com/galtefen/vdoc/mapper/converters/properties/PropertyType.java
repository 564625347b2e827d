/*
 * Maps a property's integer type code to the converter category that PropertyRestConverter looks
 * up.
 */
package com.galtefen.vdoc.mapper.converters.properties;

public enum PropertyType {
    DATE(4),
    PERIOD(6),
    BIG_DECIMAL(16),
    LONG(1),
    FLOAT(2),
    DOUBLE(13),
    INTEGER(14),
    DIRECTORY_OBJECT,
    DATA_UNIVERSE,
    DB_FILE,
    WORKFLOW_INSTANCE,
    EXTERNAL_ELEMENT(7),
    DEFAULT;

    private int propertyType;

    PropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    // Types without a property type code of their own
    PropertyType() {
        this.propertyType = -2;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches; a code
     * with no match, such as 99, gives DEFAULT.
     */
    public static PropertyType find(int propertyType) {
        for (PropertyType p : values()) {
            if (p.propertyType == propertyType) {
                return p;
            }
        }
        return DEFAULT;
    }
}
