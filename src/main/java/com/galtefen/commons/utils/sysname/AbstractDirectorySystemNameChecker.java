package com.galtefen.commons.utils.sysname;

/**
 * System names of the directory's objects.
 */
public abstract class AbstractDirectorySystemNameChecker extends AbstractSystemNameChecker {
}
