// Stand-in for the index connector of process documents: the resources of the index's workflow, read from the process engine
package com.galtefen.vdoc.index.connectors;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.index.xml.Index;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VDocConnector extends BaseConnector<Resource> {

	private final Index index;

	public VDocConnector(Index index) {
		this.index = index;
	}

	/**
	 * @return the text of the file (its content read as UTF-8 text)
	 */
	public static String extractDBFileContent(DBFile file) {
		byte[] content = file.getContent();
		return content == null ? "" : new String(content, StandardCharsets.UTF_8);
	}

	private ResourceDefinition getDefinition() {
		return VDPManagers.getWorkflowManager().getWorkflowByNameOnly(index.getWorkflow()).getResourceDefinition();
	}

	public String getId(Resource object) {
		return object.getKey().toString();
	}

	public Resource getObject(String id) {
		return (Resource) VDPManagers.getWorkflowManager().getElement("resource", id);
	}

	public String getLanguage(Resource object) {
		return LocalizationMap.getDefaultLocal();
	}

	public Object getFieldValue(Resource object, String fieldName) {
		return object.getValue(fieldName);
	}

	public Collection<ChildAttachment> getChildAttachment(Resource object) {
		List<ChildAttachment> children = new ArrayList<ChildAttachment>();
		for (String field : index.getFields()) {
			Object value = object.getValue(field);
			for (Object file : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
				if (file instanceof DBFile) {
					children.add(new ChildAttachment(getId(object) + "/" + ((DBFile) file).getId(), field, (DBFile) file));
				}
			}
		}
		return children;
	}

	public Object getChildFieldValue(ChildAttachment child, String fieldName, Resource parent) {
		return fieldName.equals(child.getFieldName()) ? child.getFile() : parent.getValue(fieldName);
	}

	public Collection<Resource> getAllObjectsToIndex(int start, int offset) {
		return VDPManagers.getWorkflowManager().getResources(getDefinition(), new Date(0), start, offset);
	}

	public Collection<Resource> getLastObjectsToIndex(Date lastIndexDate) {
		return VDPManagers.getWorkflowManager().getResources(getDefinition(), lastIndexDate, 0, Integer.MAX_VALUE);
	}
}
