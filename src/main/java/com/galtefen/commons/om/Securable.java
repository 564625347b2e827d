package com.galtefen.commons.om;

/**
 * An object whose access the permissions control.
 */
public interface Securable {
}
