package com.galtefen.vdoc.sdk.interfaces;

/**
 * A search index.
 */
public interface IIndexController {
}
