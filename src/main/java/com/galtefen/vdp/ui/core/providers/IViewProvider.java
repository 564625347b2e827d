package com.galtefen.vdp.ui.core.providers;

import com.galtefen.vdoc.sdk.interfaces.IResource;

import java.util.List;

/**
 * What a view lists: its rows.
 */
public interface IViewProvider {

	public List<? extends IResource> getResources();
}
