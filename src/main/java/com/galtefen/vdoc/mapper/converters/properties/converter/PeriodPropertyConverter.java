/*
 * Inherits DefaultPropertyConverter as it is, so period values pass through unchanged.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

public class PeriodPropertyConverter extends DefaultPropertyConverter {
}
