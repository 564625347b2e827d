/*
 * Property converter whose constructor takes user mapping and directory helpers; conversion is
 * inherited from DefaultPropertyConverter, so values pass through unchanged.
 */
package com.galtefen.vdoc.mapper.converters.properties.converter;

import com.galtefen.vdoc.directory.managers.DirectoryManagerLocal;
import com.galtefen.vdoc.mapper.UserMapper;
import com.galtefen.vdoc.mapper.resolver.DirectoryRefResolver;

public class DirectoryObjectPropertyConverter extends DefaultPropertyConverter {

	public DirectoryObjectPropertyConverter(UserMapper userMapper, DirectoryRefResolver directoryRefResolver, DirectoryManagerLocal directoryManager) {
	}
}
