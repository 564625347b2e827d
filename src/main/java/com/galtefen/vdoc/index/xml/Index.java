package com.galtefen.vdoc.index.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.Arrays;
import java.util.List;

/**
 * The declaration of an index: <index name="" workflow="" fields="a;b"/>, the workflow whose documents it indexes and their fields.
 */
@XStreamAlias("index")
public class Index {

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String workflow;

	@XStreamAsAttribute
	private String fields;

	public String getName() {
		return name;
	}

	public String getWorkflow() {
		return workflow;
	}

	public List<String> getFields() {
		return Arrays.asList(fields.split(";"));
	}
}
