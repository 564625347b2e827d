function onScriptHook() {
	var out = java.lang.System.out;
	var m = Packages.com.galtefen.vdp.VDPManagers.getWorkflowManager();
	var T = Packages.com.galtefen.vdoc.core.helpers.TransactionHelper;
	var ctx = Packages.com.galtefen.vdoc.VDocManagers.getDirectoryManager().getSysadminContext();
	var D = Packages.com.galtefen.vdoc.sdk.ui.designer.impl.DesignWorkflow;
	var Msg = Packages.com.galtefen.vdp.ui.framework.foundation.Message;
	function body(k1, v1, k2, v2) { var b = new java.util.HashMap(); b.put(k1, v1); if (k2) b.put(k2, v2); return b; }
	function names(d) { var s = []; var it = d.getTasks().iterator(); while (it.hasNext()) { var t = it.next(); s.push(t.getName() + "(" + t.getLabel() + ")"); } return s.join(", "); }
	var shipped = m.getWorkflowByNameOnly("PurchaseRequest_1.0");
	m.saveWorkflow(new Packages.com.galtefen.vdp.workflow.domain.Workflow(shipped.getContainer(), new Packages.com.galtefen.vdp.resource.domain.ProcessResourceDefinition(shipped.getCatalog(), "Leave_1.0", "Leave"), "Leave_1.0", "Leave"));
	// 1. open
	var d = D.getInstance(m.getWorkflowByNameOnly("Leave_1.0"));
	out.println("OPEN tasks: " + names(d) + "; notes " + d.getDesignAnnotations().size() + "; links " + d.getLinks().size() + "; modified " + d.isModified());
	out.println("VERIFY default: " + d.verify());
	// 2. edit
	d.setModified(false);
	d.onMessage(new Msg(103, body("x", "400", "y", "120")));
	var added = d.getTasks().get(d.getTasks().size() - 1);
	out.println("103 added " + added.getName() + " at " + added.getPoint().getX() + "; modified " + d.isModified());
	out.println("VERIFY unlinked: " + d.verify());
	var end = d.getDesignTaskByName("EndTask1");
	d.onMessage(new Msg(107, body("source", added.getDesignActions().get(0).getId(), "target", end.getId())));
	out.println("107 links " + d.getLinks().size() + ", " + added.getDesignActions().get(0).getName() + " -> " + added.getDesignActions().get(0).getOutputTasks());
	d.onMessage(new Msg(108, body("x", "5", "y", "5")));
	out.println("108 notes " + d.getDesignAnnotations().size());
	d.onMessage(new Msg(111, body("x", "5", "y", "5")));
	var par = d.getTasks().get(d.getTasks().size() - 1);
	d.onMessage(new Msg(107, body("source", par.getId(), "target", end.getId())));
	out.println("111 " + par.getName() + " -> EndTask1; VERIFY: " + d.verify());
	d.onMessage(new Msg(112, body("x", "5", "y", "5")));
	out.println("112 " + d.getTasks().get(d.getTasks().size() - 1).getName());
	d.onMessage(new Msg(1, body("ids", added.getId() + "," + par.getId() + "," + d.getTasks().get(d.getTasks().size() - 1).getId() + "," + d.getDesignAnnotations().get(2).getId())));
	out.println("1 deleted: tasks " + names(d) + "; links " + d.getLinks().size() + "; notes " + d.getDesignAnnotations().size());
	// 3. save and reopen
	d.saveXml(ctx);
	m.saveWorkflow(d.getWorkflow());
	var r = D.getInstance(m.getWorkflowByNameOnly("Leave_1.0"));
	out.println("SAVE " + new java.lang.String(r.getWorkflow().getDiagram()).length() + " bytes; REOPEN tasks " + names(r) + "; links " + r.getLinks().size() + "; notes " + r.getDesignAnnotations().size());
	// 4. verify and compile
	T.beginTransaction();
	var c = D.getInstance(m.getWorkflowByNameOnly("Leave_1.0"));
	out.println("VERIFY reopened: " + c.verify());
	c.compile(ctx, true);
	T.commitTransaction();
	var w = Packages.com.galtefen.vdoc.sdk.Modules.getWorkflowModule().getWorkflow(ctx, "Leave_1.0");
	var it = w.getTasks().iterator();
	while (it.hasNext()) { var t = it.next(); var a = []; var ai = t.getActions().iterator(); while (ai.hasNext()) { var x = ai.next(); a.push(x.getName() + "->" + (x.getTarget() == null ? "-" : x.getTarget().getName())); } out.println("COMPILED " + t.getClass().getSimpleName() + " " + t.getName() + " [" + a.join(", ") + "]"); }
	out.println("COMPILED transitions " + w.getTransitions().size());
	// 5. run an instance of the compiled workflow
	var wm = Packages.com.galtefen.vdoc.sdk.Modules.getWorkflowModule(), i = wm.createWorkflowInstance(ctx, w, null), run = [];
	for (var s = wm.getStartedTaskInstances(ctx, i); !s.isEmpty(); s = wm.getStartedTaskInstances(ctx, i)) { var ti = s.iterator().next(); run.push(ti.getTask().getName()); wm.end(ctx, ti, ti.getTask().getActions().get(0), null); }
	out.println("RUN ended " + run.join(", ") + ": status " + wm.getWorkflowInstance(i.getId()).getStatus());
}
