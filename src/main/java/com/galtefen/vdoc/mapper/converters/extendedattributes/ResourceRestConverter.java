/*
 * Application-scoped CDI bean with no members; the data universe converter takes one.
 */
package com.galtefen.vdoc.mapper.converters.extendedattributes;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ResourceRestConverter {
}
