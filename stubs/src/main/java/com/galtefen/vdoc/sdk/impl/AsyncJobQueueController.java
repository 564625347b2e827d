// Stand-in for the SDK's controller of the queue of background jobs (no queue runs in this program)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IAsyncJobQueueController;

public class AsyncJobQueueController implements IAsyncJobQueueController {
}
