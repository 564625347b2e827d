package com.galtefen.vdoc.sdk.interfaces;

/**
 * The queue of the jobs run in the background.
 */
public interface IAsyncJobQueueController {
}
