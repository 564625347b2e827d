// Stand-in for the webdrive JDO store's folder: description; refuses the files whose extension its library forbids
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.FolderNode;
import com.galtefen.webdrive.om.Node;

import java.util.Arrays;

import javax.persistence.Entity;

@Entity
public class JDOFolderNode extends JDONode implements FolderNode {

	String description;

	public void setDescription(String description) {
		this.description = description;
	}

	public void addNode(Node node) {
		String extension = node.getName() != null && node.getName().contains(".")
				? node.getName().substring(node.getName().lastIndexOf('.') + 1).toLowerCase() : null;
		if (node instanceof JDODocumentNode && extension != null && dataStore != null && dataStore.getExtensions() != null
				&& Arrays.asList(dataStore.getExtensions().toLowerCase().split(";")).contains(extension)) {
			throw new IllegalArgumentException("The extension ." + extension + " is forbidden in the library " + dataStore.getName());
		}
		super.addNode(node);
	}
}
