// Stand-in for the webdrive JDO store's category
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.webdrive.om.CategoryNode;

import java.util.Iterator;

import javax.persistence.Entity;

@Entity
public class JDOCategoryNode extends JDONode implements CategoryNode {

	public Iterator getNodes(Class nodeClass) {
		return nodes.stream().filter(nodeClass::isInstance).iterator();
	}
}
