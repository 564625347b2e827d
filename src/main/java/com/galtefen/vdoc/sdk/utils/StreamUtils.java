package com.galtefen.vdoc.sdk.utils;

public class StreamUtils extends com.galtefen.vdp.utils.StreamUtils {
}
