package com.galtefen.vdoc.sdk.interfaces.ui.components;

public interface IComponentsFactory {
}
