/*
 * Drives periodic agent execution from a startup singleton EJB. start() loads the next run date of
 * each active, scheduled agent with a start date, closes runs left open by a server stop, and
 * creates a non-persistent interval timer. Each timeout launches due agents on their own threads,
 * recomputes their next dates and persists partial reports of running agents. threadAgents maps
 * agent names to their latest AgentRunnable so two agents sharing a name never run together; each
 * map is guarded by synchronizing on itself.
 */
package com.galtefen.vdoc.agent.scheduler;

import com.galtefen.commons.threads.ThreadHelper;
import com.galtefen.vdoc.agent.classes.AgentHelper;
import com.galtefen.vdoc.agent.classes.AgentRunnable;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.domain.AgentRun;
import com.galtefen.vdoc.agent.managers.AgentManagerLocal;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.SynchronizedReportCollector;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Startup
@Singleton
public class DefaultAgentScheduler implements AgentScheduler {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultAgentScheduler.class);

    /**
     * Info attached to the scheduler timer; clearTimers cancels only timers carrying this value
     * and leaves other timers of the service alone.
     */
    private static final String AGENT_SCHEDULER_TIMER = "AGENT_SCHEDULER_TIMER";

    // Next run dates of the scheduled agents
    // map <IStorageKey,Date>
    private Map<IStorageKey, Date> nextRunDateAgents;

    // Threads en cours d'execution
    private Map<String, AgentRunnable> threadAgents;

    @EJB
    private AgentManagerLocal agentManager;

    @Resource
    private TimerService timerService;

    /**
     * Both maps start empty and nothing is scheduled until start() is called; existing scheduler
     * timers are cancelled right away.
     */
    @PostConstruct
    private void initialize() {
        this.threadAgents = new HashMap<String, AgentRunnable>();
        this.nextRunDateAgents = new HashMap<IStorageKey, Date>();
        clearTimers();
    }

    /**
     * Computes the next run dates, closes the runs interrupted by a server stop and starts the scheduler timer.
     */
    public void start() {
        Collection<Agent> agents = this.agentManager.getAgents();
        synchronized (this.nextRunDateAgents) {
            for (final Agent agent : agents) {
                // Agents without a start date are left out, so the timer never runs them.
                if (agent.isActive() && agent.isScheduled() && (agent.getStartDate() != null)) {
                    Date nextRunDate = AgentHelper.getNextRunDate(agent);
                    this.nextRunDateAgents.put(agent.getId(), nextRunDate);                    
                }
            }
        }
        Collection<Agent> agentsRunning = this.agentManager.getRunningAgents();
        for (Agent agent : agentsRunning) {
            // Each agent stored as running gets its open run closed with result 4, the end date
            // set to now and a note appended to the report, and its status set back to 1, even
            // when it has no open run.
            AgentRun lastAgentRunWithoutEndRunDate = agent.getLastAgentRunWithoutEndRunDate();
            if (lastAgentRunWithoutEndRunDate != null) {
                lastAgentRunWithoutEndRunDate.setEndRunDate(new Date(System.currentTimeMillis()));
                lastAgentRunWithoutEndRunDate.setExecutionResult(4);
                byte[] report = lastAgentRunWithoutEndRunDate.getReport();
                StringBuilder stringReport = new StringBuilder();
                stringReport.append(new String(report));
                stringReport.append("\n Error the server was stopped when the agent was running \n");
                try {
                    lastAgentRunWithoutEndRunDate.setReport(stringReport.toString().getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    throw new VDocException(e);
                }                
                lastAgentRunWithoutEndRunDate.saveNoEvents();
            }
            agent.setExecutionStatus(1);
            agent.saveNoEvents();
        }
        // Interval in milliseconds from agent.thread.delay, 60000 when unset; the first timeout
        // fires at once since the initial delay is 0, and clearTimers runs first so only one
        // scheduler timer exists.
        long timeout = ConfigurationHelper.getLong("agent.thread.delay", 60000);
        clearTimers();
        timerService.createIntervalTimer(0, timeout, new TimerConfig(AGENT_SCHEDULER_TIMER, false));
    }

    // Scheduler is running every agent.thread.delay milliseconds (60 seconds by default, see above)
    @Timeout
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    private void schedulerAgents(Timer timer) {
        LOG.debug("schedulerAgents started {}", AGENT_SCHEDULER_TIMER);
        schedulerAgents();        
    }

    private void schedulerAgents(){
        Date currentDate = new Date(System.currentTimeMillis());
        // Collection d'agent qui sont mis a jour de la date d'execution
        Collection<Agent> agents = new ArrayList<Agent>();
        synchronized (this.nextRunDateAgents) {
            for (Map.Entry<IStorageKey, Date> entry : this.nextRunDateAgents.entrySet()) {
                Date scheduledRunDate = entry.getValue();
                // Strictly after: an agent due exactly at the current millisecond waits for the
                // next tick; with the default delay, one due 30 seconds after a tick starts at the
                // next tick, 30 seconds late.
                if (currentDate.after(scheduledRunDate)) {
                    IStorageKey agentId = entry.getKey();
                    Agent agent = agentManager.getAgent(agentId);
                    // An agent the manager no longer returns, or one that is not persistent, keeps
                    // its old date and is checked again at every tick.
                    if (agent != null && agent.isPersistent()) {
                        executeAgent(agent, scheduledRunDate);
                        // Next dates are recomputed after the loop because updateNextRunDateAgents
                        // removes and puts entries, which would make the iteration over entrySet
                        // throw ConcurrentModificationException.
                        agents.add(agent);
                    }
                }
            }
        }
        // mise a jour des dates d'execution pour chaque agent (loi de recurrence)
        for (Agent agent : agents) {
            updateNextRunDateAgents(agent);
        }
        // Runs at every tick, whether or not any agent was due.
        persistAgentReports();
    }
    
    /**
     * Runs the agent, or reports an error if an agent with the same name is still running.
     */
    public void executeAgent(final Agent agent, final Date scheduledRunDate) {
        String name = agent.getName();
        String serverLanguage = ConfigurationHelper.getString("services.TranslationService.translation.default_language");
        synchronized (this.threadAgents) {
            AgentRunnable agentRunnable = this.threadAgents.get(name);
            // on lance le traitement si l'agent n'est pas deja en cours
            if (agentRunnable == null || !agentRunnable.getThread().isAlive() || agentRunnable.getThread().isInterrupted()) {
                this.runAgent(agent, scheduledRunDate);
            }
            // Si l'agent est en cours / n'est pas arrete
            // Loggue l'erreur et envoie le mail
            else {
                SynchronizedReportCollector syncReportCollector = new SynchronizedReportCollector();
                // equals separates a second agent sharing the name from the same agent falling due
                // again while its earlier run is active; each case gets its own localized message.
                if (!agentRunnable.getAgent().equals(agent)) {
                    LOG.error(LocalizationMap.getString("LG_AGENT_WITH_SAME_SYS_NAME_ERROR", serverLanguage, new String[] { agent
                            .getName() }));
                    syncReportCollector.addError(LocalizationMap.getString("LG_AGENT_WITH_SAME_SYS_NAME_ERROR", serverLanguage,
                            new String[] { agent.getName() }));
                } else {
                    LOG.error(LocalizationMap.getString("LG_AGENT_IS_ALREADY_RUNNING", serverLanguage,
                            new String[] { agent.getLabel() }));
                    syncReportCollector.addError(LocalizationMap.getString("LG_AGENT_IS_ALREADY_RUNNING", serverLanguage,
                            new String[] { agent.getLabel() }));
                }
                try {
                    if (StringUtils.isNotEmpty(agent.getFailureMailRecipients())) {
                        // Same ";" then "," splitting as in AgentRunnable; the written error
                        // report serves as both body and attachment text.
                        String[] tabRecipients = agent.getFailureMailRecipients().split(";");
                        if (tabRecipients.length == 1) {
                            tabRecipients = agent.getFailureMailRecipients().split(",");
                        }
                        // build address array
                        Collection<InternetAddress> addresses = new ArrayList<InternetAddress>();
                        for (int i = 0; i < tabRecipients.length; i++) {
                            addresses.add(new InternetAddress(tabRecipients[i]));
                        }

                        AgentRunnable.sendNotification(agent.getFailureMailSubject(), addresses, syncReportCollector.write(),
                                syncReportCollector.write(), "Error_report");
                    }
                } catch (AddressException ae) {
                    // Mail errors are only logged, so the scheduler carries on with the next due
                    // agent.
                    LOG.error("Can't send notification mail.", ae);
                } catch (VDocException e) {
                    LOG.error("Can't send notification mail.", e);
                }
            }
        }
    }
    
    /**
     * Run the specified agent
     *
     * @param agent Agent to run
     * @param scheduledRunDate date d'execution de l'agent
     */
    private void runAgent(final Agent agent, final Date scheduledRunDate) {
        // Called only from executeAgent while threadAgents is locked, so the liveness check and
        // the map update happen together. The thread is set on the runnable before it starts and
        // before the runnable enters the map, and the new runnable replaces any earlier one under
        // that name.
        AgentRunnable agentRunnable = new AgentRunnable(agent, scheduledRunDate);
        Thread thread = ThreadHelper.createThread(agentRunnable);
        thread.setName("AgentThread-" + agent.getName() + "-" + thread.getId());
        agentRunnable.setThread(thread);
        thread.start();
        this.threadAgents.put(agent.getName(), agentRunnable);
    }
    
    /**
     * Recomputes the next run date of the agent, or unschedules it if it is no longer active and scheduled.
     */
    public void updateNextRunDateAgents(final Agent agent) {
        synchronized (this.nextRunDateAgents) {
            // An agent no longer active, scheduled or given a start date is removed from the map
            // and stops being run by the timer.
            if (agent.isActive() && agent.isScheduled() && (agent.getStartDate() != null)) {
                Date newExecutionDate = AgentHelper.getNextRunDate(agent);
                IStorageKey agentId = agent.getId();
                if (this.nextRunDateAgents.containsKey(agentId)) {
                    this.nextRunDateAgents.remove(agentId);
                }
                this.nextRunDateAgents.put(agentId, newExecutionDate);
            } else {
                this.nextRunDateAgents.remove(agent.getId());
            }
        }
    }
    
    /**
     * Persiste les rapports des agents en cours d'execution
     */
    private void persistAgentReports() {
        // Collection d'agent qui sont en cours d'execution
        synchronized (this.threadAgents) {
            // Only runnables with a live, uninterrupted thread are updated; finished ones stay in
            // the map until the agent next starts, and holding the lock keeps runAgent from adding
            // entries during the loop.
            for (AgentRunnable agentRunnable : this.threadAgents.values()) {
                if (agentRunnable.getThread().isAlive() && !agentRunnable.getThread().isInterrupted()) {
                    agentRunnable.updateAgentReport();
                }
            }
        }
    }

    /**
     * Clears all the Active timers
     */
    private void clearTimers() {
        // Cancels only timers whose info equals AGENT_SCHEDULER_TIMER.
        for (Timer persistedTimer : timerService.getTimers()) {
            if (AGENT_SCHEDULER_TIMER.equals(persistedTimer.getInfo())) {
                LOG.debug("Cancel timer {}", persistedTimer);
                persistedTimer.cancel();
            }
        }
    }

    /**
     * On shutdown only the scheduler timer is cancelled; agent threads already started are not
     * stopped here.
     */
    @PreDestroy
    public void stop() {
        clearTimers();        
    }
    
}
