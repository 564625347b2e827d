/*
 * Declares no members and serves only as a type.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IViewController {
}
