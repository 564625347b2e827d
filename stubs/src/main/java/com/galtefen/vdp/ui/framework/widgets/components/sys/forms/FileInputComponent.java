// Stand-in for the UI framework's file field: the files uploaded to it, of the extensions it accepts
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.ui.controller.resumable.ResumableJsRequest;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.BadRequestException;

import org.apache.commons.io.FilenameUtils;

public class FileInputComponent extends Widget {

	private final List<TempUploadFile> files = new ArrayList<TempUploadFile>();

	/** the accepted extensions, all when empty */
	private final List<String> extensions;

	public FileInputComponent(String name, String... extensions) {
		super(name);
		this.extensions = Arrays.asList(extensions);
	}

	public void validateUploadingFile(ResumableJsRequest request) {
		if (!extensions.isEmpty() && !extensions.contains(FilenameUtils.getExtension(request.getFilename()).toLowerCase())) {
			throw new BadRequestException("Extension not allowed: " + request.getFilename());
		}
	}

	public void addFile(TempUploadFile file) {
		files.add(file);
	}

	public List<TempUploadFile> getFiles() {
		return files;
	}
}
