package com.galtefen.vdp.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
