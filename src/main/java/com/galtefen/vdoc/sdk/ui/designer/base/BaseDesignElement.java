package com.galtefen.vdoc.sdk.ui.designer.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMessage;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignElement;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignLink;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignTreatmentTask;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignWorkflow;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.ISelectionSupport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.InputConnectionPoint;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.OutputConnectionPoint;
import com.galtefen.vdoc.sdk.structs.Dimension;
import com.galtefen.vdoc.sdk.structs.DesignReport;
import com.galtefen.vdoc.sdk.structs.Point;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An element of a diagram: its identifier, name, label and position, the links arriving at it and leaving it; kept as
 * the attributes of its XML element.
 */
public abstract class BaseDesignElement extends Widget implements IDesignElement, ISelectionSupport, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The container registers the element in create or load, hands out its counters and holds the
	 * clipboard.
	 */
	private BaseDesignContainer container;

	private String label;

	private String comment;

	private Point point = new Point(0, 0);

	private Dimension dimension = new Dimension();

	private String internalVariable;

	/**
	 * Starts true, so a new or loaded element counts as changed until setDirty(false).
	 */
	private boolean dirty = true;

	private List<IDesignLink> inputs = new ArrayList<IDesignLink>();

	private List<IDesignLink> outputs = new ArrayList<IDesignLink>();

	/**
	 * The constructor does not register the element; create or load must follow, and each adds it
	 * to the container.
	 */
	protected BaseDesignElement(BaseDesignContainer container) {
		this.container = container;
	}

	/** a new element: a new identifier and name, known to its container */
	protected void create() {
		// The id and name are set before addChild, so the container never holds the element
		// without them.
		setId(buildIdentifier());
		generateName();
		container.addChild(this);
	}

	/** an element read from its XML element, known to its container */
	protected void load(Element element) {
		setId(element.getAttribute("id"));
		setName(element.getAttribute("name"));
		label = element.getAttribute("label");
		comment = element.getAttribute("comment");
		// A missing attribute reads as 0, because DOM getAttribute returns "" for it.
		point = new Point(toInt(element.getAttribute("x")), toInt(element.getAttribute("y")));
		dimension.setWidth(toInt(element.getAttribute("width")));
		dimension.setHeight(toInt(element.getAttribute("height")));
		container.addChild(this);
	}

	/**
	 * Empty gives 0; any other text must be a decimal int, or parseInt throws
	 * NumberFormatException.
	 */
	private static int toInt(String value) {
		return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/**
	 * A null name, label or comment is written as "", so after load it comes back as "" rather
	 * than null.
	 */
	public void save(Element element, boolean useLongSuffix) throws IOException {
		element.setAttribute("id", getId());
		element.setAttribute("name", getName() == null ? "" : getName());
		element.setAttribute("label", label == null ? "" : label);
		element.setAttribute("comment", comment == null ? "" : comment);
		element.setAttribute("x", String.valueOf(point.getX()));
		element.setAttribute("y", String.valueOf(point.getY()));
		element.setAttribute("width", String.valueOf(dimension.getWidth()));
		element.setAttribute("height", String.valueOf(dimension.getHeight()));
	}

	public BaseDesignContainer getContainer() {
		return container;
	}

	protected void setContainer(BaseDesignContainer container) {
		this.container = container;
	}

	public String buildIdentifier() {
		// The unique name, "_", then the container's next "id" counter, e.g. "task" and 7 give
		// "task_7".
		return getUniqueName() + "_" + container.getCounterManager().nextCounter("id");
	}

	/** an element without a name is named after its kind and a counter of its kind */
	public void generateName() {
		// A named element keeps its name; otherwise, e.g., class DesignManualTask gives kind
		// "ManualTask" and, with counter 3, "ManualTask3".
		if (StringUtils.isEmpty(getName())) {
			// Each kind has its own counter, so names only repeat their number across kinds.
			String kind = getClass().getSimpleName().replace("Design", "");
			setName(kind + container.getCounterManager().nextCounter(kind));
		}
	}

	public String getInternalVariable() {
		return internalVariable;
	}

	public void setInternalVariable(String internalVariable) {
		this.internalVariable = internalVariable;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public Dimension getDimension() {
		return dimension;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** the properties panel shows the element again at the next rendering */
	public void refreshTitlePanel(boolean multiSelect) {
		// Marks the element dirty so it is shown again; multiSelect makes no difference here.
		setDirty(true);
	}

	/**
	 * Returns false to say the message was not handled; subclasses that handle messages override
	 * it.
	 */
	public boolean onMessage(IMessage message) {
		return false;
	}

	public boolean isPersistent() {
		return false;
	}

	public List<IDesignLink> getInputs() {
		return inputs;
	}

	public List<IDesignLink> getOutputs() {
		return outputs;
	}

	/** the tasks the links leaving it lead to (the group of a treatment) */
	public List<IDesignTask> getOutputTasks() {
		// A treatment counts as its group, and a group reached through several treatments is
		// listed once.
		List<IDesignTask> tasks = new ArrayList<IDesignTask>();
		for (IDesignLink link : outputs) {
			Object target = link.getOutput();
			if (target instanceof IDesignTreatmentTask) {
				target = ((IDesignTreatmentTask) target).getDesignTreatmentGroupTask();
			}
			// Targets that are not tasks are skipped; contains uses equals.
			if (target instanceof IDesignTask && !tasks.contains(target)) {
				tasks.add((IDesignTask) target);
			}
		}
		return tasks;
	}

	/**
	 * Links it to the input; only a parallel leaves by several links, and two elements are linked once.
	 */
	public IDesignLink connect(InputConnectionPoint input) {
		// Returns null without linking when the input is null or the element itself, when a link
		// to that input exists, or when one output already exists and several are not allowed.
		if (input == this || input == null) {
			return null;
		}
		for (IDesignLink link : outputs) {
			if (link.getOutput() == input) {
				return null;
			}
		}
		if (!outputs.isEmpty() && !isMultipleOutput()) {
			return null;
		}
		// The container must be an IDesignWorkflow and this element an OutputConnectionPoint, or
		// the casts throw ClassCastException.
		return ((IDesignWorkflow) container).createDesignLink((OutputConnectionPoint) this, input);
	}

	/**
	 * Subclasses return true to leave by more than one link.
	 */
	protected boolean isMultipleOutput() {
		return false;
	}

	/** takes the element out of the diagram, with the links arriving at it and leaving it */
	public void remove() {
		// The loops run over copies, so removing a link may change inputs and outputs without a
		// ConcurrentModificationException; each link must be a BaseDesignElement.
		for (IDesignLink link : new ArrayList<IDesignLink>(inputs)) {
			((BaseDesignElement) link).remove();
		}
		for (IDesignLink link : new ArrayList<IDesignLink>(outputs)) {
			((BaseDesignElement) link).remove();
		}
		// The links go first, and the element leaves its container last.
		container.deleteChild(this);
	}

	public List<DesignReport> verify() {
		return new ArrayList<DesignReport>();
	}

	public IReport beforeCompile(IContext context, boolean validate) throws Exception {
		return null;
	}

	public IReport compile(IContext context, boolean validate) throws Exception {
		return null;
	}

	/**
	 * By default merge repeats the compile steps, so a subclass overriding compile changes both.
	 */
	public IReport beforeMerge(IContext context, boolean validate) throws Exception {
		return beforeCompile(context, validate);
	}

	/** the compiled objects of the element are compiled again */
	public IReport merge(IContext context, boolean validate) throws Exception {
		return compile(context, validate);
	}

	public void delete(IContext context) {
	}

	/** a copy of a new identifier, kept in the clipboard under the identifier of the element */
	public void copy() {
		try {
			// The copy gets a new id, its own dimension and empty link lists, so it holds no link
			// of the original.
			BaseDesignElement copy = (BaseDesignElement) clone();
			copy.setId(buildIdentifier());
			copy.dimension = new Dimension();
			copy.dimension.setWidth(dimension.getWidth());
			copy.dimension.setHeight(dimension.getHeight());
			copy.inputs = new ArrayList<IDesignLink>();
			copy.outputs = new ArrayList<IDesignLink>();
			// The copy is kept under the original's id, not under its own new one.
			container.getClipBoard().getElements().put(getId(), copy);
		} catch (CloneNotSupportedException e) {
			// CloneNotSupportedException is turned into an unchecked IllegalStateException, so
			// copy declares nothing.
			throw new IllegalStateException(e);
		}
	}

	/** the element added to the client's diagram */
	public IWritable render() throws RenderException {
		// The name and label go through html, and x and y are written as bare numbers into the
		// container.add call.
		return new TemplateToken("container.add({type:'" + getUniqueName() + "',id:'" + getId() + "',name:'" + html(getName()) + "',label:'" + html(label) + "',x:"
				+ point.getX() + ",y:" + point.getY() + "});");
	}
}
