package com.galtefen.vdoc.sdk.utils;

public class StringUtils extends com.galtefen.vdp.utils.StringUtils {
}
