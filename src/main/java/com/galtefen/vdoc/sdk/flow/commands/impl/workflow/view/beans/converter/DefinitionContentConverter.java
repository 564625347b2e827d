package com.galtefen.vdoc.sdk.flow.commands.impl.workflow.view.beans.converter;

import com.thoughtworks.xstream.converters.basic.StringConverter;

/**
 * Reads the content of a definition of the view commands as text.
 */
public class DefinitionContentConverter extends StringConverter {
}
