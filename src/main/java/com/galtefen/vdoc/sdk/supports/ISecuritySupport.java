package com.galtefen.vdoc.sdk.supports;

/**
 * An object whose access is ruled by permissions.
 */
public interface ISecuritySupport {
}
