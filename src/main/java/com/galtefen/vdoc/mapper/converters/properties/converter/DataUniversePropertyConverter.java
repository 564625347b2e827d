/*
 * Property converter whose constructor takes storage, resource and REST helpers; its conversions
 * come unchanged from DefaultPropertyConverter, so values pass through as they are in both
 * directions.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdoc.mapper.StorageMapper;
import com.galtefen.vdoc.mapper.converters.extendedattributes.ResourceRestConverter;
import com.galtefen.vdp.resource.managers.ResourceManagerLocal;

public class DataUniversePropertyConverter extends DefaultPropertyConverter {

	public DataUniversePropertyConverter(StorageMapper storageMapper, ResourceManagerLocal resourceManager, ResourceRestConverter resourceRestConverter) {
	}
}
