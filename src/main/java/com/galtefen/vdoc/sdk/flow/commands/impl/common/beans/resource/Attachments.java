/*
 * Holds the files XStream reads from an attachments element, each with a name and base64 data
 * attribute. BaseLibraryHandler.addAttachment decodes these files and adds them to a library file.
 */
package com.galtefen.vdoc.sdk.flow.commands.impl.common.beans.resource;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

/**
 * Attachments of a resource: &lt;attachments&gt;&lt;file name="" data="base64"/&gt;...&lt;/attachments&gt;
 */
public class Attachments {

	/**
	 * May be null, so addAttachment checks it before looping.
	 */
	private List<File> files;

	public List<File> getFiles() {
		return files;
	}

	@XStreamAlias("file")
	public static class File {

		@XStreamAsAttribute
		private String name;

		@XStreamAsAttribute
		private String data;

		public String getName() {
			return name;
		}

		public String getData() {
			return data;
		}
	}
}
