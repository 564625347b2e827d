package com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.json;

import com.thoughtworks.xstream.io.json.JsonHierarchicalStreamDriver;

/**
 * The JSON driver of the flow commands.
 */
public class JettisonMappedXmlDriver extends JsonHierarchicalStreamDriver {
}
