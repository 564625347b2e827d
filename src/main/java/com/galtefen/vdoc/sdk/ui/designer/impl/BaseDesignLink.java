package com.galtefen.vdoc.sdk.ui.designer.impl;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignElement;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignLink;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IPropertiesSupport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.ui.designer.base.BaseDesignElement;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.workflow.domain.Action;
import com.galtefen.vdp.workflow.domain.Task;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A link of the diagram from an output connection point (an action, a start, a parallel…) to an input one; compiles
 * into the transition the source's inlet enters and its outlet to the target's task.
 */
public abstract class BaseDesignLink extends BaseDesignElement implements IDesignLink, IPropertiesSupport {

	private static final long serialVersionUID = 1L;

	private OutputConnectionPoint input;

	private InputConnectionPoint output;

	private String inputDirection;

	private String outputDirection;

	protected BaseDesignLink(DesignWorkflow container, OutputConnectionPoint input, InputConnectionPoint output) {
		super(container);
		create();
		attach(input, output);
	}

	/** a link read from its XML element; its two ends must be in the diagram */
	protected BaseDesignLink(DesignWorkflow container, Element element) {
		super(container);
		IDesignElement source = container.getChild(element.getAttribute("source"));
		IDesignElement target = container.getChild(element.getAttribute("target"));
		if (source == null || target == null) {
			throw new IllegalStateException("Link " + element.getAttribute("id") + ": an end is not in the diagram");
		}
		load(element);
		inputDirection = element.getAttribute("input-direction");
		outputDirection = element.getAttribute("output-direction");
		attach((OutputConnectionPoint) source, (InputConnectionPoint) target);
	}

	/** a link of the compiled workflow: from the inlet's action (or task) to the outlet's task */
	protected BaseDesignLink(DesignWorkflow container, TransitionInlet inlet, TransitionOutlet outlet, String name) {
		super(container);
		setId(buildIdentifier());
		setName(name);
		container.addChild(this);
		IDesignElement source = container.getDesignElementByName(inlet.getTask().getName());
		if (source instanceof BaseDesignTask && ((BaseDesignTask<?>) source).getDesignAction(inlet.getName()) != null) {
			source = ((BaseDesignTask<?>) source).getDesignAction(inlet.getName());
		}
		attach((OutputConnectionPoint) source, (InputConnectionPoint) container.getDesignElementByName(outlet.getTask().getName()));
	}

	private void attach(OutputConnectionPoint input, InputConnectionPoint output) {
		this.input = input;
		this.output = output;
		input.getOutputs().add(this);
		output.getInputs().add(this);
	}

	public String getUniqueName() {
		return "link";
	}

	/** in, out, volatile, or null for a link of two tasks */
	protected abstract String getType();

	/** a link inside a treatment group, not drawn */
	public boolean isInternal() {
		return false;
	}

	public OutputConnectionPoint getInput() {
		return input;
	}

	public InputConnectionPoint getOutput() {
		return output;
	}

	public String getInputDirection() {
		return inputDirection;
	}

	public void setInputDirection(String inputDirection) {
		this.inputDirection = inputDirection;
	}

	public String getOutputDirection() {
		return outputDirection;
	}

	public void setOutputDirection(String outputDirection) {
		this.outputDirection = outputDirection;
	}

	public void save(Element element, boolean useLongSuffix) throws IOException {
		super.save(element, useLongSuffix);
		if (getType() != null) {
			element.setAttribute("type", getType());
		}
		element.setAttribute("source", input.getId());
		element.setAttribute("target", output.getId());
		element.setAttribute("input-direction", inputDirection == null ? "" : inputDirection);
		element.setAttribute("output-direction", outputDirection == null ? "" : outputDirection);
	}

	private static Task getGraphTask(Object end) {
		if (end instanceof IDesignTreatmentTask) {
			end = ((IDesignTreatmentTask) end).getDesignTreatmentGroupTask();
		}
		return end instanceof BaseDesignTask ? ((BaseDesignTask<?>) end).getTask() : null;
	}

	/**
	 * The source's inlet enters the transition (the target's for an and-join or a parallel, the source's when it is
	 * one, else the link's own), whose outlet leads to the target's task.
	 */
	public IReport compile(IContext context, boolean validate) throws Exception {
		Workflow workflow = ((DesignWorkflow) getContainer()).getWorkflow();
		Transition transition;
		if (output instanceof DesignAndJoin) {
			transition = ((DesignAndJoin) output).getTransition();
		} else if (output instanceof DesignParallel) {
			transition = ((DesignParallel) output).getTransition();
		} else if (input instanceof DesignParallel) {
			transition = ((DesignParallel) input).getTransition();
		} else if (input instanceof DesignAndJoin) {
			transition = ((DesignAndJoin) input).getTransition();
		} else {
			transition = workflow.getTransitions().stream().filter(known -> known.getName().equals(getName())).findFirst().orElse(null);
			if (transition == null) {
				transition = new Transition(workflow, getName());
				workflow.getTransitions().add(transition);
			}
		}
		Task target = getGraphTask(output);
		if (target != null && transition.getOutlets().stream().noneMatch(outlet -> outlet.getTask() == target)) {
			transition.getOutlets().add(new TransitionOutlet(transition, getName(), target));
		}
		Action inlet = input instanceof DesignAction ? ((DesignAction) input).getAction()
				: input instanceof BaseDesignTask ? ((BaseDesignTask<?>) input).getInlet(getName()) : null;
		if (inlet != null && inlet.getTransition() != transition) {
			inlet.setTransition(transition);
		}
		return null;
	}

	/** takes the link off its ends and out of the diagram */
	public void remove() {
		((BaseDesignElement) input).getOutputs().remove(this);
		((BaseDesignElement) output).getInputs().remove(this);
		((DesignWorkflow) getContainer()).detachDesignLink(this);
	}

	public IWritable render() throws RenderException {
		return new TemplateToken("container.link({id:'" + getId() + "',source:'" + input.getId() + "',target:'" + output.getId() + "',input:'" + inputDirection
				+ "',output:'" + outputDirection + "'});");
	}
}
