/*
 * Exposes the commons DateUtils in the SDK's utils package, adding nothing.
 */
package com.galtefen.vdoc.sdk.utils;

public class DateUtils extends com.galtefen.commons.utils.DateUtils {
}
