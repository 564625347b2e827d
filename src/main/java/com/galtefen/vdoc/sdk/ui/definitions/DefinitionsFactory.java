/*
 * Concrete implementation of IDefinitionsFactory that adds no members of its own.
 */
package com.galtefen.vdoc.sdk.ui.definitions;

import com.galtefen.vdoc.sdk.interfaces.ui.definitions.IDefinitionsFactory;

public class DefinitionsFactory implements IDefinitionsFactory {
}
