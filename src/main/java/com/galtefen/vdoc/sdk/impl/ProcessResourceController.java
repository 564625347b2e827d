/*
 * Lets module code change a process document's screen: each method fetches the container component
 * of the document held by the ProcessResource and acts only when that container has the expected
 * type. Button lookups, header and body block toggles and button containers need an
 * IDocumentComposite. Section flags, title, information and the help, print and back buttons need
 * a CtlAbstractDocument. A null container turns every call into a no-op or a null result. Widget
 * lookups and the mandatory flag work on the document's widgets instead of the container.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.xml.XMLChildDocument;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

public class ProcessResourceController extends BaseResourceController implements IResourceController {

	private static final long serialVersionUID = 6663929696021978032L;
	/**
	 * Set only by the constructor. It stays null when the argument is an IResource of another
	 * type, and only the two getWidgets overloads check for that.
	 */
	protected ProcessResource resource = null;

	/**
	 * A null resource throws MissingObjectException before any field is set.
	 */
	protected ProcessResourceController(IModule module, IResource r) {
		super(module);
		if (r == null) {
			throw new MissingObjectException();
		} else {
			if (r instanceof ProcessResource) {
				resource = (ProcessResource) r;
			}
		}
	}

	/**
	 * Three stages can each end the search with null: no container, a container that is not an
	 * IDocumentComposite, and no top buttons container. Otherwise the search goes into nested
	 * containers.
	 */
	public CtlButton getTopButton(String buttonName) {
		Component container = resource.getDocument()
				.getContainer();
		if (container == null)
			return null;
		if (container instanceof IDocumentComposite) {
			NamedContainer topButtonsContainer = ((IDocumentComposite) container)
					.getTopButtonsContainer();
			if (topButtonsContainer != null) {
				return getButton(topButtonsContainer, buttonName);
			}
		}
		return null;
	}

	// Looks for the button in the container, then in its nested containers
	private CtlButton getButton(NamedContainer topButtonsContainer,
			String buttonName) {
		// A direct hit by name wins at once. Otherwise each child NamedContainer is searched
		// depth-first in widget order, and the first match stops the loop. For example, a button
		// inside a group inside the top container is found on the second level of recursion.
		INamedWidget obj = topButtonsContainer.get(buttonName);
		if (obj instanceof CtlButton) {
			return (CtlButton) obj;
		} else {
			CtlButton button = null;
			for (IWidget iobj : topButtonsContainer.getWidgets()) {
				if (iobj instanceof NamedContainer) {
					button = getButton((NamedContainer) iobj, buttonName);
					if (button != null) {
						break;
					}
				}
			}
			return button;
		}

	}

	/**
	 * Unlike getTopButton, this looks only at the direct children of the bottom container. The
	 * cast throws ClassCastException if the named widget is not a CtlButton.
	 */
	public CtlButton getBottomButton(String buttonName) {
		Component container = resource.getDocument()
				.getContainer();
		if (container == null)
			return null;
		if (container instanceof IDocumentComposite) {
			if (((IDocumentComposite) container).getBottomButtonsContainer() != null) {
				return (CtlButton) ((IDocumentComposite) container)
						.getBottomButtonsContainer().get(buttonName);
			}
		}
		return null;
	}

	public void showHeaderBlock(String marker, boolean show) {
		Component container = resource.getDocument()
				.getContainer();
		if (container == null)
			return;
		if (container instanceof IDocumentComposite) {
			if (((IDocumentComposite) container).getHeader() != null)
				((IDocumentComposite) container).getHeader()
						.show(marker, show);
		}
	}

	public void showBodyBlock(String marker, boolean show) {
		Component container = resource.getDocument()
				.getContainer();
		if (container == null)
			return;
		if (container instanceof IDocumentComposite) {
			if (((IDocumentComposite) container).getBody() != null)
				((IDocumentComposite) container).getBody().show(marker,
						show);
		}
	}

	/**
	 * 1 selects the top buttons container and 2 the bottom one. Any other number, or a container
	 * that is not an IDocumentComposite, gives null.
	 */
	public NamedContainer getButtonContainer(int container) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return null;
		if (c instanceof IDocumentComposite) {
			if (container == 1) {
				return ((IDocumentComposite) c).getTopButtonsContainer();
			} else if (container == 2) {
				return ((IDocumentComposite) c)
						.getBottomButtonsContainer();
			}
		}
		return null;
	}

	/**
	 * Writes the public flag directly and triggers no redraw of its own.
	 */
	public void showHeaderSection(boolean show) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) c).showHeader = show;
		}
	}

	public void showHistorySection(boolean show) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) c).showHistory = show;
		}
	}

	/**
	 * The new value goes into the private field through reflection. Any exception, such as a
	 * missing field, is swallowed, so the title simply stays as it was.
	 */
	public void setDocumentTitle(String newTitle) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			try {
				// the title is written straight into the documentTitle field
				Field field = CtlAbstractDocument.class
						.getDeclaredField("documentTitle");
				field.setAccessible(true);
				field.set(c, newTitle);
			} catch (Exception e) {

			}
		}
	}

	public void setDocumentInformation(String newInformation) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) c).setInformation(newInformation);
		}

	}

	public Widget getDefaultWidget(String propertyName) {
		return resource.getDocument().getDefaultWidget(propertyName);
	}

	/**
	 * Never returns null. It returns the document's own collection when there is one, otherwise a
	 * new empty list, so callers can iterate without a check.
	 */
	public Collection<Widget> getWidgets(String propertyName) {
		Collection<Widget> wl = new ArrayList<Widget>();
		if (resource != null && resource.getDocument() != null) {
			Collection<Widget> wc = resource.getDocument()
					.getWidgets(propertyName);
			if (wc != null)
				wl = wc;
		}
		return wl;
	}

	public Collection<Widget> getWidgets(String viewName, String propertyName) {
		Collection<Widget> wl = new ArrayList<Widget>();
		if (resource != null && resource.getDocument() != null) {
			Collection<Widget> wc = resource.getDocument()
					.getWidgets(viewName, propertyName);
			if (wc != null)
				wl = wc;
		}
		return wl;
	}

	public void showHelpButton(boolean show) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		// Help is the only button whose document flag is also stored. Print and back-to-parent
		// only change the hidden state of their action when it exists.
		if (c instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) c).showHelpButton = show;
			CtlAbstractAction helpBtn = ((CtlAbstractDocument) c)
					.getHelpBtn();
			if (helpBtn != null) {
				helpBtn.setHidden(!show);
			}
		}
	}

	public void showPrintButton(boolean show) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			CtlAbstractAction printBtn = ((CtlAbstractDocument) c)
					.getPrintBtn();
			if (printBtn != null) {
				printBtn.setHidden(!show);
			}
		}
	}

	public void showBackToParentButton(boolean show) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		if (c instanceof CtlAbstractDocument) {
			CtlAbstractAction backToParentButton = ((CtlAbstractDocument) c)
					.getBackToParentButton();
			if (backToParentButton != null) {
				backToParentButton.setHidden(!show);
			}
		}
	}

	public void setHtml(String id, String content) {
		Component c = resource.getDocument()
				.getContainer();
		if (c == null)
			return;
		// Two container types are handled here, each through its body. Any other container type is
		// silently ignored.
		if (c instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) c).getBody().setHtml(id, content);
		} else if (c instanceof XMLChildDocument) {
			((XMLChildDocument) c).getBody().setHtml(id, content);
		}
	}

	/**
	 * Relies on getWidgets never returning null. CtlInputWidget is tested before
	 * BaseInputComponent, and widgets of any other type are skipped.
	 */
	public final void setMandatory(String propertyName, boolean mandatory) {
		Collection<Widget> widgetCollection = getWidgets(propertyName);
		for (Widget widget : widgetCollection) {
			if (widget != null && widget instanceof CtlInputWidget) {
				((CtlInputWidget) widget).setMandatory(mandatory);
			} else if (widget instanceof BaseInputComponent) {
				((BaseInputComponent) widget).setMandatory(mandatory);
			}
		}
	}

	/**
	 * Same as the single-property overload, but the widgets are limited to the named view.
	 */
	public final void setMandatory(String viewName, String propertyName,
			boolean mandatory) {
		Collection<Widget> widgetCollection = getWidgets(viewName, propertyName);
		for (Widget widget : widgetCollection) {
			if (widget != null && widget instanceof CtlInputWidget) {
				((CtlInputWidget) widget).setMandatory(mandatory);
			} else if (widget instanceof BaseInputComponent) {
				((BaseInputComponent) widget).setMandatory(mandatory);
			}
		}
	}
}
