package com.galtefen.vdoc.sdk.interfaces;

public interface IStorageKey extends java.io.Serializable {
}
