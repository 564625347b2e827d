/*
 * Tests the Lucene index named "purchases", reached through the portal module's IndexController.
 * indexThree saves three purchase requests, each with a subject, an amount of 100, 200 or 300 and
 * one text quote holding a distinct word. It then rebuilds the whole index once for all tests. The
 * search helper turns each hit into the resource name, with "/file" appended when the hit is an
 * attachment of that resource, so a request matched through both itself and its quote appears
 * twice. Later tests add their own requests and index them one by one or incrementally.
 */
package com.galtefen.vdoc.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.commons.filters.FilterGroup;
import com.galtefen.commons.filters.PropertyFilter;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.index.classes.SearchResult;
import com.galtefen.vdoc.index.indexers.LuceneIndexer.LuceneNumberHandler;
import com.galtefen.vdoc.sdk.impl.IndexController;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 023's Lucene index of the purchase requests, through the portal module's index controller.
 */
public class LuceneIndexTest {

	static IndexController index;

	static Resource[] requests = new Resource[3];

	@BeforeAll
	static void indexThree() throws Exception {
		TestServer.get();
		Workflow workflow = VDPManagers.getWorkflowManager().getWorkflowByNameOnly("PurchaseRequest_1.0");
		String[] subjects = { "Zeta laser printer", "Alpha laser toner", "Mu desk chair" };
		for (int i = 0; i < 3; i++) {
			// Names IDX-0 to IDX-2 let search results be compared by name.
			requests[i] = VDPManagers.getWorkflowManager().createWorkflowInstance(workflow, "sysadmin", "IDX-" + i);
			requests[i].setValue("Subject", subjects[i]);
			// Amounts are 100, 200 and 300, the values the range filter below is built around.
			requests[i].setValue("Amount", 100.0 * (i + 1));
			requests[i].setValue("DeliveryDate", new Date());
			DBFile quote = new DBFile("quote" + i + ".txt", 0);
			quote.setContent(("Quote number " + i + " for the idxword" + i + " supply").getBytes(StandardCharsets.UTF_8));
			List<DBFile> files = new ArrayList<>();
			files.add(quote);
			requests[i].setValue("Quote", files);
			requests[i].save();
		}
		index = (IndexController) Modules.getPortalModule().getIndexController("purchases");
		index.reindex();
	}

	static List<String> search(String sortBy, boolean asc, PropertyFilter... filters) {
		List<String> found = new ArrayList<>();
		// sortBy and asc pass straight to the index, and all filters are wrapped in one
		// FilterGroup.
		for (SearchResult<Resource> result : index.search(new FilterGroup(1, filters), sortBy, asc)) {
			// A non-null parent id marks an attachment hit and gets the "/file" suffix.
			found.add(result.getObject().getName() + (result.getParentId() != null ? "/file" : ""));
		}
		return found;
	}

	@Test
	void indexesSearchesUpdatesAndDeletes() {
		// The expected count is every request of this definition saved since the epoch, not just
		// the three.
		int all = VDPManagers.getWorkflowManager().getResources(requests[0].getDefinition(), new Date(0), 0, Integer.MAX_VALUE).size();
		assertEquals(all, index.getNbIndexedDocuments());
		assertEquals(List.of("IDX-0", "IDX-0/file"), search(null, true, new PropertyFilter("Subject", 1, "Zeta Laser Printer")));
		assertEquals(List.of("IDX-2", "IDX-2/file"), search(null, true, new PropertyFilter("Subject", 22, "mu d")));
		assertEquals(List.of("IDX-0", "IDX-0/file"), search(null, true, new PropertyFilter("Subject", 14, "\"laser printer\"")));
		assertEquals(List.of("IDX-1", "IDX-1/file"), search(null, true, new PropertyFilter("Quote", 14, "idxword1")));
		// Both bounds go through LuceneNumberHandler.format so they compare like the indexed
		// amounts. 200 and 300 fall inside 150..350 while 100 does not, so with the subject words
		// only IDX-1 (Alpha laser toner) and IDX-2 (Mu desk chair) match. Sorted by subject, Alpha
		// comes before Mu ascending and after it descending.
		String range = "[" + LuceneNumberHandler.format(150) + " " + LuceneNumberHandler.format(350) + "]";
		assertEquals(List.of("IDX-1", "IDX-1/file", "IDX-2", "IDX-2/file"), search("Subject", true, new PropertyFilter("Amount", 25, range),
				new PropertyFilter("Subject", 14, "laser chair")));
		assertEquals(List.of("IDX-2", "IDX-2/file", "IDX-1", "IDX-1/file"), search("Subject", false, new PropertyFilter("Amount", 25, range),
				new PropertyFilter("Subject", 14, "laser chair")));

		Date before = new Date();
		requests[1].setValue("Subject", "Beta ink");
		// The modified date is set one millisecond after before, so incrementalIndex(before) picks
		// the change up even if the save falls in the same millisecond.
		requests[1].setModifiedDate(new Date(before.getTime() + 1));
		requests[1].save();
		index.incrementalIndex(before);
		assertEquals(List.of("IDX-1", "IDX-1/file"), search(null, true, new PropertyFilter("Subject", 1, "beta ink")));
		// The old subject no longer matches, so the incremental pass replaced the document instead
		// of adding a second one.
		assertEquals(List.of(), search(null, true, new PropertyFilter("Subject", 1, "alpha laser toner")));

		// Deleting the request also removes its attachment entry, and the indexed count drops by
		// one.
		index.delete(requests[2]);
		assertEquals(List.of(), search(null, true, new PropertyFilter("Quote", 14, "idxword2")));
		assertEquals(all - 1, index.getNbIndexedDocuments());
	}

	@Test
	void changeThroughTheGatewayIsIndexedIncrementally() throws Exception {
		Resource request = VDPManagers.getWorkflowManager().createWorkflowInstance(VDPManagers.getWorkflowManager().getWorkflowByNameOnly("PurchaseRequest_1.0"), "sysadmin", "IDX-GW");
		request.setValue("Subject", "Gamma stapler");
		request.save();
		index.index(request);
		Date before = new Date();
		// The 2 ms pause puts the gateway update's modification time after before, which
		// incrementalIndex needs in order to select it.
		Thread.sleep(2);
		String[] update = PortalTest.call("/vdoc/navigation?Controller=com.galtefen.vdoc.sdk.controllers.XmlController", "sysadmin:sysadmin", "text/xml",
				"<update><body><resource class=\"com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance\"><header id=\"" + request.getId()
						+ "\"/><body><string name=\"Subject\" value=\"Omega scanner\"/></body></resource></body></update>");
		// The update goes through XmlController over HTTP with sysadmin Basic credentials, which
		// also makes sysadmin the modifier checked at the end.
		assertEquals("success Resource updated [IDX-GW].", update[1].trim());
		index.incrementalIndex(before);
		// IDX-GW has no quote, so no "/file" entry follows it.
		assertEquals(List.of("IDX-GW"), search(null, true, new PropertyFilter("Subject", 1, "omega scanner")));
		assertEquals(List.of(), search(null, true, new PropertyFilter("Subject", 1, "gamma stapler")));
		assertEquals("sysadmin", Modules.getWorkflowModule().getWorkflowInstance(request.getId()).getModifiedBy().getLogin());
	}

	@Test
	void notEqualsAloneFindsTheOthers() {
		// Only membership is checked, so any other request the index holds may also be in the
		// result.
		List<String> found = search(null, true, new PropertyFilter("Subject", 2, "zeta laser printer"));
		assertFalse(found.contains("IDX-0"), found.toString());
		assertTrue(found.contains("IDX-1"), found.toString());
	}

	@Test
	void removedAttachmentLeavesTheIndex() throws Exception {
		Resource request = VDPManagers.getWorkflowManager().createWorkflowInstance(VDPManagers.getWorkflowManager().getWorkflowByNameOnly("PurchaseRequest_1.0"), "sysadmin", "IDX-RM");
		request.setValue("Subject", "Kappa folder");
		DBFile quote = new DBFile("quoterm.txt", 0);
		quote.setContent("Quote for the idxgone supply".getBytes(StandardCharsets.UTF_8));
		List<DBFile> files = new ArrayList<>();
		files.add(quote);
		request.setValue("Quote", files);
		request.save();
		index.index(request);
		assertEquals(List.of("IDX-RM", "IDX-RM/file"), search(null, true, new PropertyFilter("Quote", 14, "idxgone")));

		// An empty quote list followed by index(request) must drop the attachment's earlier entry.
		request.setValue("Quote", new ArrayList<DBFile>());
		request.save();
		index.index(request);
		assertEquals(List.of(), search(null, true, new PropertyFilter("Quote", 14, "idxgone")));
	}
}
