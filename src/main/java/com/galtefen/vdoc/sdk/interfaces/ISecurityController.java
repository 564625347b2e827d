package com.galtefen.vdoc.sdk.interfaces;

/**
 * The permissions of an object.
 */
public interface ISecurityController {
}
