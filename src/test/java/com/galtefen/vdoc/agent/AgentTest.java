/*
 * Each test saves agents bound to the nested classes through agent, then starts them by firing the
 * scheduler timer or by executeAgent. The runs end on other threads, so runs and mail poll until a
 * result shows. RELEASE and RecordingTrigger.firedBy are static and shared by every test. RELEASE
 * is counted down only once, so any wait after that passes at once.
 */
package com.galtefen.vdoc.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtefen.vdoc.TestServer;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.domain.AgentRun;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.host.HostTimerService;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.messaging.helpers.TriggerHelper;
import com.galtefen.vdoc.messaging.triggers.xml.Trigger;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.utils.ReportCollector;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.mail.Multipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Agents run by the scheduler's timer or on demand, and the queue events their extension fires.
 */
class AgentTest {

	/**
	 * The sysadmin context that saves and runs each agent. It is set once before all the tests.
	 */
	static IContext sysadminContext;

	/**
	 * WaitingAgent blocks on this until failingAndRunningAgents counts it down.
	 */
	static final CountDownLatch RELEASE = new CountDownLatch(1);

	@BeforeAll
	static void start() throws Exception {
		TestServer.get();
		sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
	}

	public static class ReportingAgent {
		/**
		 * The "INFO reported by <name>" line that the tests look for in a run's report.
		 */
		public void runAgent(ReportCollector report, Agent agent) {
			report.addInfo("reported by " + agent.getName());
		}
	}

	public static class FailingAgent {
		/**
		 * This exception ends the run with result 4 and a report that names this class.
		 */
		public void runAgent(ReportCollector report, Agent agent) {
			throw new IllegalStateException("agent broken");
		}
	}

	public static class WaitingAgent {
		public void runAgent(ReportCollector report, Agent agent) throws InterruptedException {
			RELEASE.await();
		}
	}

	/** a trigger of queue events: keeps who fired it */
	public static class RecordingTrigger {
		/**
		 * Static, so it keeps the last firing across tests and threads.
		 */
		static String firedBy;

		/**
		 * The context, catalog and note arguments match the QueueEvent payload, so one firing
		 * records "sysadmin sys_Directory queued".
		 */
		public void onRecord(IContext context, Catalog catalog, String note) {
			firedBy = context.getUser().getLogin() + " " + catalog.getName() + " " + note;
		}
	}

	static Agent agent(String name, Class<?> type) {
		// Each agent mails "<name> OK" or "<name> KO" to its own two addresses, and mail finds
		// those mails by subject.
		Agent agent = new Agent(name, "Agent " + name, type.getName());
		agent.setMails(name + "-ok@example.com", name + " OK", name + "-ko@example.com", name + " KO");
		agent.save(sysadminContext);
		return agent;
	}

	/** the ended runs of the agent, after waiting for its first one */
	static List<AgentRun> runs(Agent agent) throws InterruptedException {
		// Polls up to 100 times every 100 ms, about ten seconds, until the first listed run has an
		// end date.
		for (int i = 0; i < 100; i++) {
			List<AgentRun> runs = VDocManagers.getAgentManager().getAgent(agent.getId()).getAgentRuns();
			if (!runs.isEmpty() && runs.get(0).getEndRunDate() != null) {
				// The extra 200 ms lets any further run appear before the reread list is returned,
				// which the size checks rely on.
				Thread.sleep(200);
				return VDocManagers.getAgentManager().getAgent(agent.getId()).getAgentRuns();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the agent " + agent.getName() + " did not run");
	}

	/** the recipient and text of the mail of the subject, once it is queued */
	static String mail(String subject) throws Exception {
		// Up to 50 tries of 100 ms. The result is the first recipient followed by the text of the
		// first body part.
		for (int i = 0; i < 50; i++) {
			for (MailData mail : MailHelper.getQueuedMails()) {
				if (subject.equals(mail.getMessage().getSubject())) {
					// The content is cast to Multipart, so a mail with a single text part would
					// throw here.
					return mail.getMessage().getAllRecipients()[0] + " " + ((Multipart) mail.getMessage().getContent()).getBodyPart(0).getContent();
				}
			}
			Thread.sleep(100);
		}
		// Not found gives "", which makes the contains checks fail instead of throwing.
		return "";
	}

	@Test
	void dueAgentRunsAndItsChainFollows() throws Exception {
		Agent agent = agent("due", ReportingAgent.class);
		Agent chained = agent("dueNext", ReportingAgent.class);
		// Code 1 ties the chained agent to this agent's end. The result 2 asserted below shows
		// that it ran.
		chained.setExecuteAfter(agent, 1);
		chained.save(sysadminContext);
		// Due 500 ms ahead. The 700 ms sleep puts the due time in the past before the timer is
		// fired by name.
		agent.schedule(new Date(System.currentTimeMillis() + 500), 60);
		agent.save(sysadminContext);
		Thread.sleep(700);
		HostTimerService.fire("AGENT_SCHEDULER_TIMER");

		AgentRun run = runs(agent).get(0);
		assertEquals(2, run.getExecutionResult());
		assertTrue(new String(run.getReport()).contains("INFO reported by due"), new String(run.getReport()));
		assertTrue(mail("due OK").contains("due-ok@example.com"));
		assertEquals(2, runs(chained).get(0).getExecutionResult());
		// Firing the timer once gave exactly one run.
		assertEquals(1, runs(agent).size());
	}

	@Test
	void failingAndRunningAgents() throws Exception {
		Agent failing = agent("failing", FailingAgent.class);
		Agent onFailure = agent("onFailure", ReportingAgent.class);
		// With code 2 this agent follows the failing run. onSuccess, with code 1, never runs, as
		// the isEmpty check shows.
		onFailure.setExecuteAfter(failing, 2);
		onFailure.save(sysadminContext);
		Agent onSuccess = agent("onSuccess", ReportingAgent.class);
		onSuccess.setExecuteAfter(failing, 1);
		onSuccess.save(sysadminContext);
		VDocServices.getAgentService().executeAgent(sysadminContext, failing);
		AgentRun run = runs(failing).get(0);
		assertEquals(4, run.getExecutionResult());
		assertTrue(new String(run.getReport()).contains("runAgent failed in " + FailingAgent.class.getName()), new String(run.getReport()));
		assertTrue(mail("failing KO").contains("failing-ko@example.com"));
		assertEquals(2, runs(onFailure).get(0).getExecutionResult());
		assertTrue(VDocManagers.getAgentManager().getAgent(onSuccess.getId()).getAgentRuns().isEmpty());

		Agent waiting = agent("waiting", WaitingAgent.class);
		VDocServices.getAgentService().executeAgent(sysadminContext, waiting);
		// This second call comes while the first run still waits on RELEASE. It is refused with
		// the "already running" error mailed under "waiting KO".
		VDocServices.getAgentService().executeAgent(sysadminContext, waiting);
		RELEASE.countDown();
		assertEquals(2, runs(waiting).get(0).getExecutionResult());
		// Only the first run was recorded, and it ended with result 2 once released.
		assertEquals(1, runs(waiting).size());
		assertTrue(mail("waiting KO").contains("ERROR The agent Agent waiting is already running"), mail("waiting KO"));
	}

	@Test
	void queueEventsFireTheirTriggerAsSysadmin() throws Exception {
		// Events whose trigger name is "recording" now reach RecordingTrigger.onRecord.
		TriggerHelper.register(new Trigger("recording", RecordingTrigger.class.getName()));
		Catalog catalog = VDPManagers.getWorkflowManager().getCatalog("sys_Directory", 4);
		QueueEvent known = new QueueEvent(catalog, "onRecord", "recording", new Serializable[] { "queued" });
		// No trigger is registered under "unknown", so this event fails when the agent fires it.
		QueueEvent unknown = new QueueEvent(catalog, "onRecord", "unknown", new Serializable[] { "lost" });
		VDocManagers.getEngineManager().saveQueueEvent(known);
		VDocManagers.getEngineManager().saveQueueEvent(unknown);

		Agent agent = agent("queue", com.galtefen.vdoc.engine.classes.QueueEventsAgent.class);
		// QueueEventsAgent fires the saved events as sysadmin, the login that firedBy records.
		VDocServices.getAgentService().executeAgent(sysadminContext, agent);
		AgentRun run = runs(agent).get(0);
		assertEquals("sysadmin sys_Directory queued", RecordingTrigger.firedBy);
		String report = new String(run.getReport());
		assertTrue(report.contains("INFO onRecord of recording fired") && report.contains("ERROR onRecord of unknown failed"), report);
		// One failed event is enough to give the whole run result 4.
		assertEquals(4, run.getExecutionResult());
		// The failed event is removed from the queue as well as the fired one.
		assertTrue(VDocManagers.getEngineManager().getQueueEvents().isEmpty());
	}
}
