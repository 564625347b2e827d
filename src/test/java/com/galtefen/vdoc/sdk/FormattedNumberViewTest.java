/*
 * Checks that a view of Expense documents renders chosen number columns in the logged-on user's
 * locale. The test saves one instance with three numeric values and names Rate and Total in the
 * catalog's double and BigDecimal formatter properties. It then installs a French user on the
 * static Navigator, loads an XMLView carrying FormattedNumberViewExtension and compares the view's
 * HTML.
 */
package com.galtefen.vdoc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.view.extensions.FormattedNumberViewExtension;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.ui.core.providers.views.XMLViewProvider;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/**
 * 039's number formats in a view of the Expense documents, with the user's symbols.
 */
public class FormattedNumberViewTest {

	@Test
	void namedNumberColumnsAreFormattedRightAligned() throws Exception {
		TestServer.get();
		Workflow workflow = VDPManagers.getWorkflowManager().getWorkflowByNameOnly("Expense_1.0");
		Resource expense = VDPManagers.getWorkflowManager().createWorkflowInstance(workflow, "sysadmin", "EXP-1");
		expense.setValue("Rate", 1234.5);
		expense.setValue("Total", new BigDecimal("98765.432"));
		expense.setValue("Quantity", 2500.0);
		expense.save();
		com.galtefen.vdp.catalog.domain.Catalog catalog = workflow.getResourceDefinition().getCatalog();
		// Both property keys contain the view name "expenses", the same name given to the
		// XMLViewProvider below; Quantity is named in neither, so it keeps its raw rendering.
		catalog.getConfiguration().setStringUserProperty("com.vdoc.behaviors.double.formatter.expenses.column.names", "Rate");
		catalog.getConfiguration().setStringUserProperty("com.vdoc.behaviors.bigdecimal.formatter.expenses.column.names", "Total");

		User user = new User("viewfr");
		user.setConfigLanguage("fr");
		Navigator navigator = new RootNavigator();
		navigator.setLoggedOnUser(user);
		Navigator.setNavigator(navigator);
		try {
			XMLView view = new XMLView();
			view.setProvider(new XMLViewProvider("expenses", workflow.getResourceDefinition()));
			view.addColumn("Rate");
			view.addColumn("Total");
			view.addColumn("Quantity");
			view.addExtension(new FormattedNumberViewExtension());
			view.load();
			// With French symbols, 1234.5 becomes "1 234,50" and 98765.432 becomes "98 765,43":
			// space grouping, comma decimals, two places, right-aligned. The unnamed Quantity
			// prints as 2500.0 with no align attribute.
			assertEquals("<table class=\"view\"><tr><th>Rate</th><th>Total</th><th>Quantity</th></tr>"
					+ "<tr><td align=\"right\">1 234,50</td><td align=\"right\">98 765,43</td><td>2500.0</td></tr></table>",
					view.toHtml());
		} finally {
			// Clears the static navigator so the French user does not stay logged on for later
			// tests.
			Navigator.setNavigator(null);
		}
	}
}
