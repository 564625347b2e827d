/*
 * Bean XStream fills from the header element of a library resource. The plain fields come from
 * attributes, while library, folder and resource-definition are child elements read as Reference
 * beans. attachments is read as an Attachments bean. Dates are kept as the strings found in the
 * XML.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource;

import com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.resource.Attachments;
import com.galtefen.vdoc.sdk.flow.commands.impl.library.base.beans.common.resource.header.Reference;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Header of a library resource: its name (folder) or reference (file), users, dates, parent library or folder,
 * resource definition and attachments.
 */
public class Header {

	@XStreamAsAttribute
	private String name;

	@XStreamAsAttribute
	private String reference;

	@XStreamAsAttribute
	private String description;

	@XStreamAsAttribute
	private String creator;

	@XStreamAsAttribute
	private String editor;

	/**
	 * The XML names are hyphenated, so aliases map created-date and modified-date to these fields.
	 */
	@XStreamAlias("created-date")
	@XStreamAsAttribute
	private String createdDate;

	@XStreamAlias("modified-date")
	@XStreamAsAttribute
	private String modifiedDate;

	/**
	 * library and folder are both child elements with the Reference shape, told apart only by the
	 * field they fill.
	 */
	private Reference library;

	private Reference folder;

	@XStreamAlias("resource-definition")
	private Reference resourceDefinition;

	/**
	 * Read into the shared Attachments bean that addAttachment takes.
	 */
	private Attachments attachments;

	public String getName() {
		return name;
	}

	public String getReference() {
		return reference;
	}

	public String getDescription() {
		return description;
	}

	public String getCreator() {
		return creator;
	}

	public String getEditor() {
		return editor;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public Reference getLibrary() {
		return library;
	}

	public Reference getFolder() {
		return folder;
	}

	public Reference getResourceDefinition() {
		return resourceDefinition;
	}

	public Attachments getAttachments() {
		return attachments;
	}
}
