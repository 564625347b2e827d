package com.galtefen.vdoc.sdk.utils;

/**
 * The SDK's string helpers: those of the platform.
 */
public class StringUtils extends com.galtefen.vdp.utils.StringUtils {
}
