// Stand-in for the SDK's controller of the platform's message queues (no queue runs in this program)
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.sdk.interfaces.IJMSController;

public class JMSController implements IJMSController {
}
