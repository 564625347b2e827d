// Stand-in for the UI framework's CommentInputComponent
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

public class CommentInputComponent extends BaseInputComponent {

	private static final long serialVersionUID = 1L;
}
