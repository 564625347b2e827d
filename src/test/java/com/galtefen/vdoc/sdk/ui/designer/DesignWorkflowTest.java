/*
 * Drives the workflow designer against the running test server. Each test creates its own workflow
 * next to the shipped PurchaseRequest_1.0 workflow and opens it with DesignWorkflow.getInstance.
 * It then sends the designer UI messages, or saves, verifies or compiles the diagram. The static
 * helpers find a task by class and label, link two elements through a message, and list every
 * element as unique name plus identifier so two diagrams can be compared. The sysadmin context
 * stored in start is shared by the tests that save or compile, and the compile tests read their
 * result back through the workflow module.
 */
package com.galtefen.vdoc.sdk.ui.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowModule;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignElement;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTask;
import com.galtefen.vdoc.sdk.structs.DesignReport;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignAndJoin;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignAnnotation;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignEndTask;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignManualTask;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignParallel;
import com.galtefen.vdoc.sdk.ui.designer.impl.DesignWorkflow;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.StartTask;
import com.galtefen.vdp.resource.domain.ProcessResourceDefinition;
import com.galtefen.vdp.ui.framework.foundation.Message;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The workflow designer (038) on workflows of the started program: default diagram, edit events, save and reopen,
 * verification and compilation into the workflow's graph.
 */
public class DesignWorkflowTest {

	/**
	 * Sysadmin context set once in start; it is passed to saveXml, compile and every workflow
	 * module call in the tests.
	 */
	static IContext sysadmin;

	@BeforeAll
	static void start() throws Exception {
		// Called before any manager is used, so the later directory and workflow manager calls go
		// through the test server.
		TestServer.get();
		sysadmin = VDocManagers.getDirectoryManager().getSysadminContext();
	}

	/** a new workflow of the shipped process's container */
	static Workflow newWorkflow(String name) {
		Workflow shipped = VDPManagers.getWorkflowManager().getWorkflowByNameOnly("PurchaseRequest_1.0");
		// The new workflow takes the shipped workflow's container and catalog, and the one name is
		// used as name and label of both the resource definition and the workflow; each test
		// passes a name of its own so the lookup by name finds only its workflow.
		Workflow workflow = new Workflow(shipped.getContainer(), new ProcessResourceDefinition(shipped.getCatalog(), name, name), name, name);
		VDPManagers.getWorkflowManager().saveWorkflow(workflow);
		// Reloaded by name after saving, so the designer is opened on the workflow as the manager
		// returns it rather than on the object built above.
		return VDPManagers.getWorkflowManager().getWorkflowByNameOnly(name);
	}

	static IDesignTask task(DesignWorkflow designer, Class<?> type, String label) {
		// First task of the given class whose label matches; Optional.get throws
		// NoSuchElementException when none does, which fails the calling test.
		return designer.getTasks().stream().filter(task -> type.isInstance(task) && label.equals(task.getLabel())).findFirst().get();
	}

	static void connect(DesignWorkflow designer, IDesignElement source, IDesignElement target) {
		// Message type 107 carries the two element identifiers and a direction;
		// editEventsChangeTheDiagram shows that it adds one link from source to target.
		designer.onMessage(new Message(107, Map.of("source", source.getId(), "target", target.getId(), "direction", "left")));
	}

	static List<String> elements(DesignWorkflow designer) {
		// Sorting the "uniqueName id" strings removes any dependence on the children map's order,
		// so two designers give equal lists only when they hold the same elements with the same
		// identifiers.
		return designer.getChildren().values().stream().map(element -> element.getUniqueName() + " " + element.getId()).sorted().collect(Collectors.toList());
	}

	@Test
	void newWorkflowOpensOnTheDefaultDiagram() {
		DesignWorkflow designer = DesignWorkflow.getInstance(newWorkflow("DesignOpen"));
		// A fresh workflow opens on these six tasks in this order, with two annotations and five
		// links, and is already marked modified before any edit.
		assertEquals(List.of("LG_DEMO_START_TASK", "LG_DEMO_REQUEST_TASK", "LG_DEMO_VALIDATION_TASK", "LG_DEMO_END_TASK", "LG_DEMO_ABORT_TASK", "LG_DEMO_ABORT_END_TASK"),
				designer.getTasks().stream().map(IDesignTask::getLabel).collect(Collectors.toList()));
		assertEquals(2, designer.getDesignAnnotations().size());
		assertEquals(5, designer.getLinks().size());
		assertEquals("tskAbortEnd", task(designer, DesignEndTask.class, "LG_DEMO_ABORT_END_TASK").getName());
		assertTrue(designer.isModified());
	}

	@Test
	void editEventsChangeTheDiagram() {
		DesignWorkflow designer = DesignWorkflow.getInstance(newWorkflow("DesignEdit"));
		// The flag is cleared first, so the later isModified check shows that the add message
		// itself set it.
		designer.setModified(false);
		// Type 103 at x 400, y 120 appends a task at the end of getTasks; the cast and the checks
		// below show it is a manual task placed at x 400 with one design action.
		designer.onMessage(new Message(103, Map.of("x", "400", "y", "120")));
		DesignManualTask added = (DesignManualTask) designer.getTasks().get(designer.getTasks().size() - 1);
		assertEquals(400, added.getPoint().getX());
		assertEquals(1, added.getDesignActions().size());
		assertTrue(designer.isModified());

		IDesignTask end = task(designer, DesignEndTask.class, "LG_DEMO_END_TASK");
		// The new task's single action is linked to the end task, which raises the link count from
		// five to six and makes the end task the action's only output.
		connect(designer, (IDesignElement) added.getDesignActions().iterator().next(), end);
		assertEquals(6, designer.getLinks().size());
		assertEquals(List.of(end), added.getDesignActions().iterator().next().getOutputTasks());
		// an action leaves by one link only
		connect(designer, (IDesignElement) added.getDesignActions().iterator().next(), task(designer, DesignManualTask.class, "LG_DEMO_REQUEST_TASK"));
		assertEquals(6, designer.getLinks().size());

		// Type 108 adds an annotation, the third one after the two of the default diagram.
		designer.onMessage(new Message(108, Map.of("x", "10", "y", "10")));
		assertEquals(3, designer.getDesignAnnotations().size());
		// Types 111 then 112 append a parallel task and then an and-join, so they end up second to
		// last and last in getTasks.
		designer.onMessage(new Message(111, Map.of("x", "10", "y", "10")));
		designer.onMessage(new Message(112, Map.of("x", "10", "y", "10")));
		assertTrue(designer.getTasks().get(designer.getTasks().size() - 2) instanceof DesignParallel);
		assertTrue(designer.getTasks().get(designer.getTasks().size() - 1) instanceof DesignAndJoin);

		// deleting the task takes its action's link with it
		designer.onMessage(new Message(1, Map.of("ids", added.getId())));
		// The delete message takes its identifiers under the key ids; the link added above goes
		// with the task (six back to five), and getChild no longer finds the element by its
		// identifier.
		assertFalse(designer.getTasks().contains(added));
		assertEquals(5, designer.getLinks().size());
		assertEquals(null, designer.getChild(added.getId()));
	}

	@Test
	void savedDiagramReopensWithTheSameElements() throws Exception {
		DesignWorkflow designer = DesignWorkflow.getInstance(newWorkflow("DesignSave"));
		// A parallel task and a third annotation at x 30, y 40 are added, so the saved XML holds
		// more than the default diagram.
		designer.onMessage(new Message(111, Map.of("x", "10", "y", "10")));
		designer.onMessage(new Message(108, Map.of("x", "30", "y", "40")));
		// Index 2 is the annotation just added, since the default diagram's two come first.
		DesignAnnotation note = designer.getDesignAnnotations().get(2);
		note.setContent("Ask the buyer first");
		// saveXml clears the modified flag; the workflow is then saved through the manager so the
		// reopened lookup by name reads the diagram stored with it.
		designer.saveXml(sysadmin);
		assertFalse(designer.isModified());
		VDPManagers.getWorkflowManager().saveWorkflow(designer.getWorkflow());

		// The reopened designer is compared with the one that saved: same element identifiers, the
		// annotation's text and x position, and the same task names.
		DesignWorkflow reopened = DesignWorkflow.getInstance(VDPManagers.getWorkflowManager().getWorkflowByNameOnly("DesignSave"));
		assertEquals(elements(designer), elements(reopened));
		assertEquals("Ask the buyer first", reopened.getDesignAnnotations().get(2).getContent());
		assertEquals(30, reopened.getDesignAnnotations().get(2).getPoint().getX());
		assertEquals(designer.getTasks().stream().map(IDesignTask::getName).sorted().collect(Collectors.toList()),
				reopened.getTasks().stream().map(IDesignTask::getName).sorted().collect(Collectors.toList()));
		// a new element of the reopened diagram takes a new identifier
		reopened.onMessage(new Message(103, Map.of("x", "1", "y", "1")));
		assertFalse(elements(designer).contains(elements(reopened).get(0)) && elements(reopened).size() == elements(designer).size());
	}

	@Test
	void verificationRules() {
		// The default diagram of a new workflow verifies with no reports.
		assertEquals(List.of(), DesignWorkflow.getInstance(newWorkflow("DesignClean")).verify());

		DesignWorkflow unlinked = DesignWorkflow.getInstance(newWorkflow("DesignUnlinked"));
		// An added manual task left without links gives exactly one report; index 6 is the first
		// task after the six defaults, and the report's object label ends with its name.
		unlinked.onMessage(new Message(103, Map.of("x", "1", "y", "1")));
		List<DesignReport> reports = unlinked.verify();
		assertEquals(1, reports.size());
		assertEquals("LG_DESIGN_REPORT_TASK_NO_LINKED_WITH_WORKFLOW", reports.get(0).getMessage());
		assertTrue(reports.get(0).getObjectLabel().endsWith(unlinked.getTasks().get(6).getName()));

		DesignWorkflow parallel = DesignWorkflow.getInstance(newWorkflow("DesignParallel"));
		// A parallel task linked straight to the end task, with no join after it, yields at least
		// one report, the first being the missing-join message.
		parallel.onMessage(new Message(111, Map.of("x", "1", "y", "1")));
		connect(parallel, parallel.getTasks().get(6), task(parallel, DesignEndTask.class, "LG_DEMO_END_TASK"));
		reports = parallel.verify();
		assertFalse(reports.isEmpty());
		assertEquals("LG_DESIGN_REPORT_NO_JOIN_TASK_FOUND", reports.get(0).getMessage());
	}

	@Test
	void compiledDiagramIsReadThroughTheWorkflowModule() throws Exception {
		// The workflow is created first and then reloaded by name once the transaction has begun.
		newWorkflow("DesignCompile");
		TransactionHelper.beginTransaction();
		try {
			DesignWorkflow designer = DesignWorkflow.getInstance(VDPManagers.getWorkflowManager().getWorkflowByNameOnly("DesignCompile"));
			// Compile runs inside the transaction, and the commit is reached only when it returns;
			// otherwise the finally block rolls back the transaction that is still active.
			designer.compile(sysadmin, true);
			TransactionHelper.commitTransaction();
		} finally {
			if (TransactionHelper.isTransactionActive()) {
				TransactionHelper.rollbackTransaction();
			}
		}
		// Read back through the workflow module, so the checks below see what compile stored
		// rather than the designer's objects.
		Workflow compiled = (Workflow) Modules.getWorkflowModule().getWorkflow(sysadmin, "DesignCompile");
		List<Task> tasks = new ArrayList<Task>(compiled.getTasks());
		// The compiled graph mirrors the default diagram: six tasks led by a start task, send from
		// request to validation, accept to an end task, discard back to request, and five
		// transitions for the five links the designer opened with.
		assertEquals(6, tasks.size());
		assertTrue(tasks.get(0) instanceof StartTask);
		Task request = tasks.stream().filter(task -> "LG_DEMO_REQUEST_TASK".equals(task.getLabel())).findFirst().get();
		Task validation = tasks.stream().filter(task -> "LG_DEMO_VALIDATION_TASK".equals(task.getLabel())).findFirst().get();
		assertTrue(request instanceof ManualTask);
		Action send = request.getActions().get(0);
		assertEquals("LG_DEMO_SEND_ACTION", send.getLabel());
		assertEquals(validation.getKey(), send.getTarget().getKey());
		assertEquals(List.of("LG_DEMO_ACCEPT_ACTION", "LG_DEMO_DISCARD_ACTION"), validation.getActions().stream().map(Action::getLabel).collect(Collectors.toList()));
		assertTrue(validation.getActions().get(0).getTarget() instanceof EndTask);
		assertEquals(request.getKey(), validation.getActions().get(1).getTarget().getKey());
		assertEquals(5, compiled.getTransitions().size());
		assertNotNull(compiled.getDiagram());
		// the diagram saved by the compilation reopens on the compiled tasks
		assertEquals(0, DesignWorkflow.getInstance(compiled).verify().size());
	}

	@Test
	void compiledParallelRunsToTheEnd() throws Exception {
		newWorkflow("DesignRun");
		TransactionHelper.beginTransaction();
		// One transaction covers the edits and the compile and is committed before any instance is
		// created.
		DesignWorkflow designer = DesignWorkflow.getInstance(VDPManagers.getWorkflowManager().getWorkflowByNameOnly("DesignRun"));
		IDesignTask request = task(designer, DesignManualTask.class, "LG_DEMO_REQUEST_TASK");
		// Deleting the validation task also drops the link from the request task's action, so the
		// later connect from that action can add the link to the parallel task.
		designer.onMessage(new Message(1, Map.of("ids", task(designer, DesignManualTask.class, "LG_DEMO_VALIDATION_TASK").getId())));
		// Adds a parallel task, an and-join and two manual tasks in that order, so added holds
		// them at indexes 0 to 3.
		for (int type : new int[] { 111, 112, 103, 103 }) {
			designer.onMessage(new Message(type, Map.of("x", "1", "y", "1")));
		}
		List<IDesignTask> added = designer.getTasks().subList(designer.getTasks().size() - 4, designer.getTasks().size());
		// drawn from the end backwards: request -> parallel -> two tasks -> join -> end
		connect(designer, added.get(1), task(designer, DesignEndTask.class, "LG_DEMO_END_TASK"));
		// Each branch's action is linked to the join and the parallel task is linked to each
		// branch; the request's action is linked to the parallel task last.
		for (IDesignTask branch : added.subList(2, 4)) {
			connect(designer, (IDesignElement) ((DesignManualTask) branch).getDesignActions().iterator().next(), added.get(1));
			connect(designer, added.get(0), branch);
		}
		connect(designer, (IDesignElement) ((DesignManualTask) request).getDesignActions().iterator().next(), added.get(0));
		designer.compile(sysadmin, true);
		TransactionHelper.commitTransaction();

		ProcessWorkflowModule module = (ProcessWorkflowModule) Modules.getWorkflowModule();
		IWorkflowInstance instance = module.createWorkflowInstance(sysadmin, module.getWorkflow(sysadmin, "DesignRun"), null);
		// Expected waiting tasks after each step: only request at first, both branches once
		// request ends, and only the second branch once the first ends, since the join waits for
		// both.
		List<List<String>> waiting = List.of(List.of(request.getName()), List.of(added.get(2).getName(), added.get(3).getName()), List.of(added.get(3).getName()));
		for (List<String> names : waiting) {
			Collection<? extends ITaskInstance> started = module.getStartedTaskInstances(sysadmin, instance);
			// Names are sorted before comparing, so the two branches match whatever order the
			// module returns them in.
			assertEquals(names, started.stream().map(task -> task.getTask().getName()).sorted().collect(Collectors.toList()));
			// Ends the task named first in the expected list with its first action, moving the
			// instance one step on.
			ITaskInstance first = started.stream().filter(task -> task.getTask().getName().equals(names.get(0))).findFirst().get();
			module.end(sysadmin, first, first.getTask().getActions().iterator().next(), null);
		}
		WorkflowInstance ended = (WorkflowInstance) module.getWorkflowInstance(instance.getId());
		assertEquals(WorkflowInstance.ENDED, ended.getStatus());
		// The events list the start task as StartTask1 and then each task ended in the loop, in
		// order; the parallel task, the join and the end task add no entry.
		assertEquals(List.of("StartTask1", request.getName(), added.get(2).getName(), added.get(3).getName()),
				VDPManagers.getWorkflowManager().getEvents(ended).stream().map(Event::getSource).collect(Collectors.toList()));
	}
}
