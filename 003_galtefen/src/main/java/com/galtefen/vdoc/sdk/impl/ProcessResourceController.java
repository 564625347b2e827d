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
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Controller object for modules acting as a process model. Used to obtain
 * references to the components of the document view.
 */
public class ProcessResourceController extends BaseResourceController implements IResourceController {
    
	private static final long serialVersionUID = 6663929696021978032L;
	
    /** The model bound to this controller */
    protected ProcessResource resource;
    
    /**
     * Instantiates a new process resource controller.
     * 
     * @param module
     *            the module
     * @param resource
     *            the model to be bound
     */
    protected ProcessResourceController(IModule module, IResource resource) {
        super(module);
        if (resource == null) {
            throw new MissingObjectException();
        }
        if (resource instanceof ProcessResource) {
            this.resource = (ProcessResource) resource;
        }
    }
    
    /**
     * Get the top positioned button of a given name
     * 
     * @param buttonName name of the button you are getting
     * @return the top button
     */
    public CtlButton getTopButton(String buttonName) {
		Component component = resource.getDocument().getContainer();
		if (component == null) {
			return null;
		}
        if (component instanceof IDocumentComposite) {
        	NamedContainer topButtonContainer = ((IDocumentComposite) component).getTopButtonsContainer();
        	if (topButtonContainer != null) {
        		return getButton(topButtonContainer, buttonName);
        	}
        }
        return null;
    }
        
    /**
     * Gets the specified button.
     * 
     * @param buttonContainer container to search for button
     * @param buttonName button name
     * 
     * @return the button
     */
	private CtlButton getButton(NamedContainer buttonContainer, String buttonName) {
		// look at the direct children of the container
        INamedWidget button = buttonContainer.get(buttonName);
        if (button instanceof CtlButton) {
        	return (CtlButton) button;
        }
        
        // either we have not found the button or it is 
        // not a direct child, search children that are 
        // containers recursively

        CtlButton ctlButton = null;
        for(IWidget pos : buttonContainer.getWidgets()) {
        	if (!(pos instanceof NamedContainer)) {
				continue;
			}
        	
        	// search in positioned container
        	ctlButton = getButton((NamedContainer) pos, buttonName);
    		if (ctlButton != null) {
    			break;
    		}
        }
        return ctlButton;
	}

    /**
     * Gets the bottom button by name
     * 
     * @param buttonName button name
     * @return the bottom button
     */
    public CtlButton getBottomButton(String buttonName) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return null;
		}
        if ((component instanceof IDocumentComposite)) {
        	if (((IDocumentComposite) component).getBottomButtonsContainer() != null) {
        		return (CtlButton) ((IDocumentComposite) component).getBottomButtonsContainer().get(buttonName);
        	}
        }
        return null;
    }
    
    /**
     * Show or hide a block on the header section
     * 
     * @param property marker of the block to be shown/hidden
     * @param visible visibility
     */
    public void showHeaderBlock(String property, boolean visible) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if ((component instanceof IDocumentComposite) && ((IDocumentComposite) component).getHeader() != null) {
            ((IDocumentComposite) component).getHeader().show(property, visible);
        }
    }
    
    /**
     * Show or hide a block on the body section
     * 
     * @param property marker of the block to be shown/hidden
     * @param visible visibility
     */
    public void showBodyBlock(String property, boolean visible) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if((component instanceof IDocumentComposite) && ((IDocumentComposite) component).getBody() != null) {
            ((IDocumentComposite) component).getBody().show(property, visible);
        }
    }
    
    /**
     * Get button container
     * 
     * @param pos position (1 for top, 2 for bottom)
     * @return button container
     */
    public NamedContainer getButtonContainer(int pos){
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return null;
		}
        if((component instanceof IDocumentComposite)) {
	        if (pos == 1) {
	            return ((IDocumentComposite) component).getTopButtonsContainer();
	        }
	        if (pos == 2) {
	            return ((IDocumentComposite) component).getBottomButtonsContainer();
	        }
        }
        return null;
    }

    /**
     * Show/Hide header section
     * @param visible visibility
     */
    public void showHeaderSection(boolean visible) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if (component instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) component).showHeader = visible; 
		}
    }

    /**
     * Show/Hide the history section
     * @param visible visibility
     */
    public void showHistorySection(boolean visible) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if (component instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) component).showHistory = visible; 
		}
    }
    
    /**
     * Set the document title
     * 
     * @param title
     *            the new document title
     */
    public void setDocumentTitle(String title) {
        Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if (component instanceof CtlAbstractDocument) {
            try {
                Field fld = CtlAbstractDocument.class.getDeclaredField("documentTitle");
                fld.setAccessible(true);
                fld.set(component, title);
            } catch  (Exception e){
                // the title is left unchanged if the field cannot be set
            }
        }
    }
    
    /**
     * Set the document information text.
     * 
     * @param info the new information text
     */
    public void setDocumentInformation(String info) {
        Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if (component instanceof CtlAbstractDocument) {
            ((CtlAbstractDocument) component).setInformation(info);
        }
    }
    
    public Widget getDefaultWidget(String id) {
    	return resource.getDocument().getDefaultWidget(id);
    }
    
    public Collection<Widget> getWidgets(String widgetName) {
    	Collection<Widget> widgets = new ArrayList<Widget>();
        if (this.resource != null && this.resource.getDocument() != null) {
        	Collection<Widget> list = this.resource.getDocument().getWidgets(widgetName);
			if (list != null) {
				widgets = list;
			}
        }
        return widgets;
    }

    public Collection<Widget> getWidgets(String fragmentId, String widgetName) {
    	Collection<Widget> widgets = new ArrayList<Widget>();
        if (this.resource != null && this.resource.getDocument() != null) {
        	Collection<Widget> list = this.resource.getDocument().getWidgets(fragmentId, widgetName);
			if (list != null) {
				widgets = list;
			}
        }
        return widgets;
    }
    
    public void showHelpButton(boolean visible) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
		if (component instanceof CtlAbstractDocument) {
			((CtlAbstractDocument) component).showHelpButton = visible; 
		}
    }

    public void setHtml(String id, String html) {
    	Component component = resource.getDocument().getContainer();
		if (component == null) {
			return;
		}
        if (component instanceof CtlAbstractDocument) {
            ((CtlAbstractDocument) component).getBody().setHtml(id, html);
        } else if (component instanceof XMLChildDocument) {
            ((XMLChildDocument) component).getBody().setHtml(id, html);
        }
    }

    public final void setMandatory(String propName, boolean mandatory) {
    	Collection<Widget> widgets = getWidgets(propName);
    	for(Widget widget : widgets) {
    		if (widget != null && widget instanceof CtlInputWidget) {
    			((CtlInputWidget) widget).setMandatory(mandatory);
    		} else if(widget instanceof BaseInputComponent) {
    			((BaseInputComponent) widget).setMandatory(mandatory);
    		}
    	}
    }

    public final void setMandatory(String element, String propName, boolean mandatory) {
    	Collection<Widget> widgets = getWidgets(element, propName);
    	for(Widget widget : widgets) {
    		if (widget != null && widget instanceof CtlInputWidget) {
    			((CtlInputWidget) widget).setMandatory(mandatory);
    		} else if(widget instanceof BaseInputComponent) {
    			((BaseInputComponent) widget).setMandatory(mandatory);
    		}
    	}
    }
}
