package com.galtefen.vdoc.sdk.interfaces.ui.definitions;

/** the definition of a field component in a form */
public interface IFieldComponentDefinition {
}
