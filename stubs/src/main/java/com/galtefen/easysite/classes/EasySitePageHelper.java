// Stand-in for the site designer's page helper: the widgets of a form layout, bound to the fields of the document
package com.galtefen.easysite.classes;

import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.easysite.content.definitions.BlockDefinition;
import com.galtefen.easysite.content.definitions.ComponentDefinition;
import com.galtefen.vdoc.sdk.interfaces.ui.IBlock;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.core.document.fields.TextBoxField;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.FormSectionBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EasySitePageHelper {

	/** a block of the layout's blocks (sections) and of a widget per component, each widget keeping its component as parameter */
	public static IBlock getFormWidget(BlockDefinition rootBlock, Form form) {
		FragmentComponent root = new FragmentComponent();
		root.setName(rootBlock.getName());
		root.setParam(rootBlock);
		addChildren(root, rootBlock);
		return root;
	}

	private static void addChildren(FragmentComponent block, BlockDefinition definition) {
		for (Object child : definition.getChildren()) {
			if (child instanceof BlockDefinition) {
				FormSectionBlock section = new FormSectionBlock();
				section.setName(((BlockDefinition) child).getName());
				section.setLabel(((BlockDefinition) child).getLabel());
				addChildren(section, (BlockDefinition) child);
				block.addChild(section);
			} else {
				Widget widget = (Widget) getWidget((ComponentDefinition) child, block);
				if (widget != null) {
					widget.setParam(child);
					block.addChild(widget);
				}
			}
		}
	}

	/** a new widget of the component's widget class */
	public static Object getWidget(ComponentDefinition componentDefinition, Object parent) {
		try {
			return componentDefinition == null ? null : Class.forName(componentDefinition.getDef().getWidget()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * The block joins the sub-form; its fragments join the document's, each field widget is bound to the field of its
	 * property (editable when the document is written and the component is, mandatory as the component says).
	 */
	public static void initCustomForm(IBlock block, CustomFormObject customFormObject, CustomSubFormController subForm, CoreDocument document) {
		subForm.addEntry(block);
		Object formMode = document.getContext("uiFormMode");
		boolean writable = formMode instanceof Integer && (((Integer) formMode) & 1) != 0;
		List<FragmentComponent> fragments = getWidgetsFromBlock(block, FragmentComponent.class);
		fragments.add(0, (FragmentComponent) block);
		for (FragmentComponent fragment : fragments) {
			document.getFragmentDependency().addFragment(fragment);
			for (IWidget child : fragment.getChildren()) {
				if (child instanceof Widget && ((Widget) child).getParam() instanceof ComponentDefinition) {
					ComponentDefinition component = (ComponentDefinition) ((Widget) child).getParam();
					Property property = (Property) component.getValue("property");
					String name = (String) component.getValue("name");
					document.getFragmentDependency().addWidget((Widget) child, fragment);
					document.addFieldControl(name, (Widget) child, writable && !Boolean.FALSE.equals(component.getValue("editable")),
							Boolean.TRUE.equals(component.getValue("mandatory")));
					if (child instanceof TextBoxField) {
						Object label = component.getValue("label");
						((TextBoxField) child).setLabel(label != null ? label.toString() : property != null ? property.getLabel() : name);
					}
				}
			}
		}
	}

	/** the widgets of the type in the block, at any depth */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getWidgetsFromBlock(IBlock block, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (block != null) {
			for (IWidget widget : block.getChildrenRecursively(type)) {
				found.add((T) widget);
			}
		}
		return found;
	}

	/** the script of the form the block shows */
	public static byte[] getBlockScriptCode(IBlock block) {
		Object definition = block instanceof Widget ? ((Widget) block).getParam() : null;
		String script = definition instanceof BlockDefinition ? ((BlockDefinition) definition).getScript() : null;
		return script == null ? null : script.getBytes(StandardCharsets.UTF_8);
	}
}
