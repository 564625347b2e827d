package com.galtefen.vdoc.sdk.impl;

public abstract class AbstractTranslaterModule {
}
