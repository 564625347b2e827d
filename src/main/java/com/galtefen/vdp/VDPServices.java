package com.galtefen.vdp;

import com.galtefen.vdp.catalog.services.CatalogServiceLocal;
import com.galtefen.vdp.workflow.services.WorkflowServiceLocal;

import com.galtefen.vdoc.VDocManagers;

/**
 * Hands out the process services the start deployed (held by VDocManagers).
 */
public class VDPServices {

	public static <T> T get(Class<T> type) {
		return VDocManagers.get(type);
	}

	public static WorkflowServiceLocal getWorkflowService() {
		return get(WorkflowServiceLocal.class);
	}

	public static CatalogServiceLocal getCatalogService() {
		return get(CatalogServiceLocal.class);
	}
}
