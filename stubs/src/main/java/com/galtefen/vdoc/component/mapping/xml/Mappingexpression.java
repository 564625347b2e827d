// Stand-in for a mapping expression of the mapping model
package com.galtefen.vdoc.component.mapping.xml;

import java.io.Serializable;

public class Mappingexpression implements Serializable {

	private static final long serialVersionUID = 1L;
}
