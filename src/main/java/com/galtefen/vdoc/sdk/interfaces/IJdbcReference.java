/*
 * Declares no methods; it serves only as a type.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IJdbcReference {
}
