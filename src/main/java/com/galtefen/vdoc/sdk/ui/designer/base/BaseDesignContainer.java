package com.galtefen.vdoc.sdk.ui.designer.base;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IMessage;
import com.galtefen.vdoc.sdk.interfaces.IReport;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignElement;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.ISelectionSupport;
import com.galtefen.vdoc.sdk.structs.Point;
import com.galtefen.vdoc.sdk.ui.designer.impl.ClipBoard;
import com.galtefen.vdoc.sdk.ui.designer.impl.DefaultCounterManager;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A diagram: its elements by identifier, those deleted since the last compilation, the counters that name them, the
 * selection and the clipboard; handles the client's messages.
 */
public abstract class BaseDesignContainer extends BaseDesignElement {

	private static final long serialVersionUID = 1L;

	/** the instance whose progress the diagram shows in help mode */
	public interface Provider {
		WorkflowInstance getWorkflowInstance();
	}

	protected final Map<String, IDesignElement> children = new LinkedHashMap<String, IDesignElement>();

	protected final List<IDesignElement> deletedChildren = new ArrayList<IDesignElement>();

	protected final List<IDesignElement> orderedDeletedChildren = new ArrayList<IDesignElement>();

	private final DefaultCounterManager counterManager = new DefaultCounterManager();

	private final SelectionManager selectionManager = new SelectionManager();

	private final ClipBoard clipBoard = new ClipBoard();

	private boolean modified;

	private boolean multipleSelectionMode;

	private boolean helpMode;

	private boolean printMode;

	private Provider provider;

	protected boolean debugMode = false;

	protected BaseDesignContainer(BaseDesignContainer container) {
		super(container);
		if (container == null) {
			setContainer(this);
		}
	}

	public DefaultCounterManager getCounterManager() {
		return counterManager;
	}

	public SelectionManager getSelectionManager() {
		return selectionManager;
	}

	public ClipBoard getClipBoard() {
		return clipBoard;
	}

	public String getDefaultLabel() {
		return getStaticString("LG_NEW_WORKFLOW");
	}

	public String buildFormName() {
		return "designer_" + getId();
	}

	public void addChild(IDesignElement element) {
		children.put(element.getId(), element);
	}

	public IDesignElement getChild(String id) {
		return children.get(id);
	}

	public Map<String, IDesignElement> getChildren() {
		return children;
	}

	/** the element leaves the diagram; its compiled objects go at the next compilation */
	public void deleteChild(IDesignElement element) {
		if (children.remove(element.getId()) != null) {
			deletedChildren.add(element);
			orderedDeletedChildren.add(element);
			if (element instanceof ISelectionSupport) {
				selectionManager.unselect((ISelectionSupport) element);
			}
		}
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isMultipleSelectionMode() {
		return multipleSelectionMode;
	}

	public void setMultipleSelectionMode(boolean multipleSelectionMode) {
		this.multipleSelectionMode = multipleSelectionMode;
	}

	public boolean isHelpMode() {
		return helpMode;
	}

	public void setHelpMode(boolean helpMode) {
		this.helpMode = helpMode;
	}

	public boolean isPrintMode() {
		return printMode;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	/** the elements the message names (body "ids", separated by commas) leave the diagram */
	@SuppressWarnings("unchecked")
	protected void removeElements(IMessage message) {
		String ids = ((Map<String, String>) message.getBody()).get("ids");
		for (String id : ids.split(",")) {
			IDesignElement element = children.get(id.trim());
			if (element != null) {
				((BaseDesignElement) element).remove();
			}
		}
		setModified(true);
		setDirty(true);
	}

	/** the element goes to the position the message gives (body "x" and "y") */
	@SuppressWarnings("unchecked")
	protected void updatePosition(IMessage message, BaseDesignElement element) {
		Map<String, String> body = (Map<String, String>) message.getBody();
		if (body != null && body.get("x") != null && body.get("y") != null) {
			element.setPoint(new Point(Integer.parseInt(body.get("x")), Integer.parseInt(body.get("y"))));
		}
	}

	/** the element handles the message too, and is drawn again */
	protected void fireMessage(IDesignElement element, IMessage message) {
		((BaseDesignElement) element).onMessage(message);
		element.setDirty(true);
	}

	/** the compiled objects of the deleted elements are deleted */
	public IReport compile(IContext context, boolean validate) throws Exception {
		for (IDesignElement element : deletedChildren) {
			element.delete(context);
		}
		deletedChildren.clear();
		return null;
	}

	public IReport merge(IContext context, boolean validate) throws Exception {
		return compile(context, validate);
	}
}
