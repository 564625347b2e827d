package com.galtefen.vdoc.sdk.interfaces;

/**
 * A parameter of a single sign-on domain.
 */
public interface ISsoDomainParameter {
}
