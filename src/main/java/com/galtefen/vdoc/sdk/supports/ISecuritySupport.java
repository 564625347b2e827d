package com.galtefen.vdoc.sdk.supports;

public interface ISecuritySupport {
}
