package com.galtefen.vdp.ui.core.providers;

/** what provides a document screen with its rules */
public interface IDocumentProvider {
}
