// Stand-in for the UI framework's sheet screen read from its XML definition (/screens/<class>/<method>.xml: its provider, tab groups, tabs and fields)
package com.galtefen.vdp.ui.framework.composites.xml;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.providers.base.AbstractSecuritySheetProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheetPage;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLSheet extends CtlAbstractSheet {

	private static final long serialVersionUID = 1L;

	protected AbstractSecuritySheetProvider provider;

	public XMLSheet(INavigateContext context) {
		this.context = (NavigateContext) context;
	}

	/** builds the pages of the definition, makes its provider on a new document, and the button save (LG_SAVE_OK once saved) */
	public boolean open(NavigateContext context) {
		this.context = context;
		try (InputStream in = XMLSheet.class.getResourceAsStream("/screens/" + context.getClassName() + "/" + context.getMethodName() + ".xml")) {
			Element sheet = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			setLabel(new CtlLocalizedText(sheet.getAttribute("label")));
			NodeList tabs = sheet.getElementsByTagName("tab");
			for (int i = 0; i < tabs.getLength(); i++) {
				Element tab = (Element) tabs.item(i);
				CtlAbstractSheetPage page = new CtlAbstractSheetPage(tab.getAttribute("name"), tab.getAttribute("label"));
				NodeList fields = tab.getElementsByTagName("field");
				for (int j = 0; j < fields.getLength(); j++) {
					page.getFields().add((Element) fields.item(j));
				}
				getTabGroup(((Element) tab.getParentNode()).getAttribute("name")).addTab(page);
			}
			CoreDocument document = new CoreDocument();
			provider = (AbstractSecuritySheetProvider) Class.forName(sheet.getAttribute("provider"))
					.getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractSheet.class).newInstance(context, document, this);
			document.setProvider(provider);
		} catch (Exception e) {
			getNavigator().processErrors(e, true);
			return false;
		}
		CtlButton save = new CtlButton("save", new CtlLocalizedText("LG_SAVE"));
		save.addActionListener((ActionEvent event) -> {
			if (provider.save()) {
				getRootNavigator().showAlertBox(getStaticString("LG_SAVE_OK"));
			}
		});
		buttonsContainer.add(save);
		provider.readyState();
		return true;
	}
}
