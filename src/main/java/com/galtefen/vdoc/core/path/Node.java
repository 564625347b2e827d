package com.galtefen.vdoc.core.path;

/**
 * An element of a tree shown by the SDK.
 */
public interface Node {
}
