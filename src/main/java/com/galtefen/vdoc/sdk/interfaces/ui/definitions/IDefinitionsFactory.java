package com.galtefen.vdoc.sdk.interfaces.ui.definitions;

public interface IDefinitionsFactory {
}
