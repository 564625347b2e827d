package com.galtefen.vdoc.sdk.interfaces;

/**
 * The platform's message queues.
 */
public interface IJMSController {
}
