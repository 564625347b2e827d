package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdp.ui.core.document.fields.LinkContext;

/** an extension told when a line is created in a table of linked resources */
public interface ILinkExtension {

	boolean onCreate(LinkContext linkContext);
}
