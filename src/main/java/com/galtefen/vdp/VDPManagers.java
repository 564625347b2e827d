/*
 * Static access to the process managers: each getter asks VDocManagers.get for one manager's local
 * interface, so what it returns is what VDocManagers.get returns for that interface.
 */
package com.galtefen.vdp;

import com.galtefen.vdp.workflow.managers.WorkflowManagerLocal;
import com.galtefen.vdp.activity.managers.ActivityManagerLocal;
import com.galtefen.vdp.catalog.managers.CatalogManagerLocal;
import com.galtefen.vdp.graph.managers.GraphManagerLocal;
import com.galtefen.vdp.resource.managers.ResourceManagerLocal;
import com.galtefen.vdp.role.managers.RoleManagerLocal;
import com.galtefen.vdp.runtime.managers.RuntimeManagerLocal;
import com.galtefen.vdp.form.managers.FormManagerLocal;
import com.galtefen.vdp.subscription.managers.SubscriptionManagerLocal;

import com.galtefen.vdoc.VDocManagers;

/**
 * Hands out the process managers (EJBs) the start deployed (held by VDocManagers).
 */
public class VDPManagers {

	/**
	 * The generic form for any local interface: get(ActivityManagerLocal.class) gives what
	 * getActivityManager gives.
	 */
	public static <T> T get(Class<T> type) {
		return VDocManagers.get(type);
	}

	public static WorkflowManagerLocal getWorkflowManager() { return get(WorkflowManagerLocal.class); }

	public static CatalogManagerLocal getCatalogManager() { return get(CatalogManagerLocal.class); }

	public static ResourceManagerLocal getResourceManager() { return get(ResourceManagerLocal.class); }

	public static RoleManagerLocal getRoleManager() { return get(RoleManagerLocal.class); }

	public static ActivityManagerLocal getActivityManager() { return get(ActivityManagerLocal.class); }

	public static GraphManagerLocal getGraphManager() { return get(GraphManagerLocal.class); }

	public static RuntimeManagerLocal getRuntimeManager() { return get(RuntimeManagerLocal.class); }

	public static FormManagerLocal getFormManager() { return get(FormManagerLocal.class); }

	public static SubscriptionManagerLocal getSubscriptionManager() { return get(SubscriptionManagerLocal.class); }
}
