package com.galtefen.vdoc.sdk.interfaces;

/**
 * A controller that authenticates its requests itself: the dispatcher skips the standard login.
 */
public interface ICustomAuthenticationController {
}
