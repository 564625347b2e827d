// Stand-in for the UI framework's writer of a document screen on a phone
package com.galtefen.vdp.ui.framework.writers.mobility;

import com.galtefen.vdp.ui.framework.writers.CtlDocumentInnerWriter;

public class CtlMobileDocumentInnerWriter extends CtlDocumentInnerWriter {
}
