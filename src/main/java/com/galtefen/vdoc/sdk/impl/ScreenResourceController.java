/*
 * Lets module code change a form, sheet or wizard screen, using the navigation that is current
 * when the controller is built. The constructor stores the GenericResource and captures that
 * navigation once, so later navigation changes are not seen. Buttons, title, information and the
 * by-name mandatory flag are resolved by testing the navigation's type. Widget lookups go through
 * the resource's document. Header, body, HTML, history and the help, print and back-to-parent
 * buttons are not supported and throw UnsupportedMethodException.
 */
package com.galtefen.vdoc.sdk.impl;

import com.galtefen.vdoc.core.exceptions.UnsupportedMethodException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IResourceController;
import com.galtefen.vdoc.sdk.modules.IModule;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.xml.XMLForm;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSheet;
import com.galtefen.vdp.ui.framework.composites.xml.XMLWizard;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import java.util.ArrayList;
import java.util.Collection;

public class ScreenResourceController extends BaseResourceController
		implements IResourceController {
	private static final long serialVersionUID = 5243106813467943922L;
	protected GenericResource resource = null;
	protected INavigationListenerImpl currentNavigation = null;

	/**
	 * Order matters: the resource check comes first, then a missing Navigator throws. Even after
	 * both checks pass, currentNavigation can be null, and the button methods allow for that.
	 */
	public ScreenResourceController(IModule module, IResource resource) {
		super(module);
		if (resource != null && resource instanceof GenericResource) {
			this.resource = (GenericResource) resource;
		} else {
			throw new IllegalArgumentException(
					"The resource argument is either null or invalid.");
		}
		Navigator navigator = Navigator.getNavigator();
		if (navigator == null) {
			throw new UnsupportedMethodException();
		}
		this.currentNavigation = navigator.getCurrentNavigation();
	}

	/**
	 * 1 means the section-level buttons: the form's section buttons, or the current section's
	 * buttons for a sheet or wizard. 2 means the navigation-level buttons. Any other number or
	 * navigation type gives null.
	 */
	public NamedContainer getButtonContainer(int container) {
		if (this.currentNavigation == null) {
			return null;
		}
		NamedContainer buttons = null;
		if (container == 1) {
			if (this.currentNavigation instanceof CtlAbstractForm) {
				buttons = ((CtlAbstractForm) this.currentNavigation)
						.getSectionButtonsContainer();
			} else if (this.currentNavigation instanceof CtlAbstractSheet) {
				buttons = ((CtlAbstractSheet) this.currentNavigation)
						.getCurrentSection().getButtonsContainer();
			} else if (this.currentNavigation instanceof CtlAbstractWizard) {
				buttons = ((CtlAbstractWizard) this.currentNavigation)
						.getCurrentSection().getButtonsContainer();
			}
		} else if (container == 2) {
			if (this.currentNavigation instanceof CtlAbstractForm) {
				buttons = ((CtlAbstractForm) this.currentNavigation)
						.getButtonsContainer();
			} else if (this.currentNavigation instanceof CtlAbstractSheet) {
				buttons = ((CtlAbstractSheet) this.currentNavigation)
						.getButtonsContainer();
			} else if (this.currentNavigation instanceof CtlAbstractWizard) {
				buttons = ((CtlAbstractWizard) this.currentNavigation)
						.getButtonsContainer();
			}
		}
		return buttons;
	}

	/**
	 * The cast throws ClassCastException if the named entry is not a CtlButton.
	 */
	public CtlButton getTopButton(String buttonName) {
		NamedContainer top = getButtonContainer(1);
		if (top != null) {
			return (CtlButton) top.get(buttonName);
		}
		return null;
	}

	public CtlButton getBottomButton(String buttonName) {
		NamedContainer bottom = getButtonContainer(2);
		if (bottom != null) {
			return (CtlButton) bottom.get(buttonName);
		}
		return null;
	}

	public Widget getDefaultWidget(String propertyName) {
		return resource.getDocument()
				.getDefaultWidget(propertyName);
	}

	/**
	 * Never returns null: it returns the document's collection when there is one, otherwise an
	 * empty list.
	 */
	public Collection<Widget> getWidgets(String propertyName) {
		Collection<Widget> wl = new ArrayList<Widget>();

		if (resource != null && resource.getDocument() != null) {
			Collection<Widget> wc = resource.getDocument()
					.getWidgets(propertyName);

			if (wc != null) {
				wl = wc;
			}
		}
		return wl;
	}

	public Collection<Widget> getWidgets(String viewName, String propertyName) {
		Collection<Widget> wl = new ArrayList<Widget>();
		if (resource != null && resource.getDocument() != null) {
			Collection<Widget> wc = resource.getDocument().getWidgets(viewName,
					propertyName);
			if (wc != null)
				wl = wc;
		}
		return wl;
	}

	/**
	 * The text is wrapped in a CtlText. A wizard receives it on its current page, while a form or
	 * sheet receives it on itself. Any other navigation is ignored.
	 */
	public void setDocumentInformation(String newInformation) {
		if (this.currentNavigation instanceof XMLForm) {
			((XMLForm) this.currentNavigation)
					.setInformation(new CtlText(newInformation));
		} else if (this.currentNavigation instanceof XMLSheet) {
			((XMLSheet) this.currentNavigation)
					.setInformation(new CtlText(newInformation));
		} else if (this.currentNavigation instanceof XMLWizard) {
			((XMLWizard) this.currentNavigation).getCurrentPage().setInformation(
					new CtlText(newInformation));
		}
	}

	/**
	 * Unlike the information text, a wizard's title is set on the wizard itself, not on its
	 * current page.
	 */
	public void setDocumentTitle(String newTitle) {
		if (this.currentNavigation instanceof XMLForm) {
			((XMLForm) this.currentNavigation).setLabel(new CtlText(newTitle));
		} else if (this.currentNavigation instanceof XMLSheet) {
			((XMLSheet) this.currentNavigation).setLabel(new CtlText(newTitle));
		} else if (this.currentNavigation instanceof XMLWizard) {
			((XMLWizard) this.currentNavigation).setLabel(new CtlText(newTitle));
		}
	}

	public void showBodyBlock(String bodyBlockID, boolean visibility) {
		throw new UnsupportedMethodException();
	}

	public void showHeaderBlock(String headerBlockID, boolean visibility) {
		throw new UnsupportedMethodException();
	}

	public void showHeaderSection(boolean visibility) {
		throw new UnsupportedMethodException();
	}

	public void showHelpButton(boolean show) {
		throw new UnsupportedMethodException();
	}

	public void showPrintButton(boolean show) {
		throw new UnsupportedMethodException();
	}

	public void showBackToParentButton(boolean show) {
		throw new UnsupportedMethodException();
	}

	public void showHistorySection(boolean visibility) {
		throw new UnsupportedMethodException();
	}

	public void setHtml(String htmlid, String html) {
		throw new UnsupportedMethodException();
	}

	/**
	 * Works on section entries instead of widgets. A form looks the name up directly, while a
	 * sheet or wizard searches its current section recursively. A missing entry or an unmatched
	 * navigation leaves everything unchanged.
	 */
	public final void setMandatory(String propertyName, boolean mandatory) {
		CtlSection.Entry entry = null;
		if (this.currentNavigation instanceof CtlAbstractForm) {
			entry = ((CtlAbstractForm) this.currentNavigation)
					.getEntryByName(propertyName);
		} else if (this.currentNavigation instanceof CtlAbstractSheet) {
			entry = ((CtlAbstractSheet) this.currentNavigation)
					.getCurrentSection().getEntryByNameRecursively(propertyName);
		} else if (this.currentNavigation instanceof CtlAbstractWizard) {
			entry = ((CtlAbstractWizard) this.currentNavigation)
					.getCurrentSection().getEntryByNameRecursively(propertyName);
		}
		if (entry != null) {
			entry.setMandatory(mandatory);
		}
	}

	/**
	 * The view-scoped form falls back to the document widgets, testing CtlInputWidget before
	 * BaseInputComponent and skipping every other widget type.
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
