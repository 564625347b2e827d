package com.galtefen.vdoc.sdk.utils;

public class XMLUtils extends com.galtefen.vdp.utils.XMLUtil {
}
