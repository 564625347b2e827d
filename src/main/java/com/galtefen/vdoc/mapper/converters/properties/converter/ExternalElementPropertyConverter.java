/*
 * Converts external-element property values: outgoing values pass through unchanged, while an
 * incoming value becomes an ExternalElement only when it is a Map holding key, label and type
 * entries.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdoc.mapper.converters.base.AbstractConverter;
import com.galtefen.vdoc.sdk.structs.ExternalElement;
import com.galtefen.vdp.resource.domain.Property;

import java.util.Map;

public class ExternalElementPropertyConverter extends AbstractConverter {
    @Override
    protected Object toDTO(Property property, Object object) {
        return object;
    }

    @Override
    public Object fromDTO(Property property, Object object) {
        ExternalElement result = null;
        // A map missing any of the three keys yields null; a key that is present with a null value
        // is still accepted, since String.valueOf turns it into the text "null".
        if (object instanceof Map && ((Map) object).containsKey("key") && ((Map) object).containsKey("label") && ((Map) object).containsKey("type")) {

            String key = String.valueOf(((Map) object).get("key"));
            String label = String.valueOf(((Map) object).get("label"));
            String type = String.valueOf(((Map) object).get("type"));

            result = new ExternalElement(key, label, type);

            return result;
        } else {
            return null;
        }
    }
}
