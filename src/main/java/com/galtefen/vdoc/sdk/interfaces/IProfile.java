/*
 * A role of the profile kind, adding nothing to IRole.
 */
package com.galtefen.vdoc.sdk.interfaces;

public interface IProfile extends IRole {
}
