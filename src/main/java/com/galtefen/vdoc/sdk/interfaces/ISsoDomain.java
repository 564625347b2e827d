package com.galtefen.vdoc.sdk.interfaces;

/**
 * A single sign-on domain.
 */
public interface ISsoDomain {
}
