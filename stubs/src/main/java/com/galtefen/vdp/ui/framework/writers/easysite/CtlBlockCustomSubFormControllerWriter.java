// Stand-in for the UI framework's writer of a form's entries in a site page
package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdp.ui.framework.writers.CtlCustomSubFormControllerWriter;

public class CtlBlockCustomSubFormControllerWriter extends CtlCustomSubFormControllerWriter {
}
