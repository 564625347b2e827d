package com.galtefen.vdoc.sdk.interfaces;

/**
 * An organization of the directory.
 */
public interface IOrganization {
}
