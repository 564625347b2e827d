/*
 * Application-scoped CDI bean with no members; the directory object converter takes one.
 */
package com.galtefen.vdoc.mapper.resolver;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class DirectoryRefResolver {
}
