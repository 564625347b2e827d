// Stand-in for FileCenter Plus's service access: the document models are the files of the folder configured
package com.galtefen.vdoc.filecenterplus.services;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.filecenterplus.exceptions.FileCenterPlusException;
import com.galtefen.vdoc.filecenterplus.models.beans.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilecenterPlusServiceAccess {

	private static final List<Model> MODELS = new ArrayList<Model>();

	/** reads the models of the folder filecenterplus.models.dir: a model per file, labelled by its name without extension */
	public static synchronized void loadModels() throws FileCenterPlusException {
		File[] files = new File(ConfigurationHelper.getString("filecenterplus.models.dir")).listFiles(File::isFile);
		if (files == null) {
			throw new FileCenterPlusException("No models folder " + ConfigurationHelper.getString("filecenterplus.models.dir"));
		}
		MODELS.clear();
		for (File file : files) {
			MODELS.add(new Model(file.getName(), file.getName().replaceFirst("\\.[^.]*$", "")));
		}
	}

	public static synchronized Collection<Model> getModels() {
		return new ArrayList<Model>(MODELS);
	}
}
