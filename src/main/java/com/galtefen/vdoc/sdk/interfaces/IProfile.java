package com.galtefen.vdoc.sdk.interfaces;

/**
 * A profile: a named set of users and groups of an application.
 */
public interface IProfile {
}
