/*
 * Runs one execution of an agent on its own thread and records it as an AgentRun. run() marks the
 * agent as executing, saves a new run holding the report so far, fires the "runAgent" extension
 * event with a SynchronizedReportCollector, then derives a result code from the collector's errors
 * and warnings. It saves that code with the end date and final report, fires the "afterExecute"
 * trigger, starts chained agents and mails a notification. Meanwhile another thread may call
 * updateAgentReport to store the partial report; updateLock keeps that write apart from the final
 * one, and the saved end date stops further partial writes.
 */
package com.galtefen.vdoc.agent.classes;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.agent.domain.AgentRun;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.mail.classes.MailHelper;
import com.galtefen.vdoc.mail.structures.MailData;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.ReportCollector;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.SynchronizedReportCollector;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.validation.constraints.Null;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * agentRunId is assigned only by run() and read by updateAgentReport, so a partial report can be
 * stored only after run() has saved its AgentRun.
 */
public class AgentRunnable implements Runnable {

    // ~ Static fields/initializers ---------------------------------------------------------------------------

    /**
     * The log.
     */
    protected static final Log log = LogFactory.getLog(AgentRunnable.class);

    /**
     * agent en cours d'execution
     */
    protected Agent agent;

    /**
     * mutex to update agent run
     */
    private final Object updateLock = new Object();

    /**
     * Identificatef d'execution de l'agent.
     */
    private IStorageKey agentRunId;

    /**
     * date prevue de lancement de l'agent
     */
    protected Date scheduledRunDate;

    /**
     * Resultat d'execution de la tache
     */
    protected SynchronizedReportCollector synchronizedReportCollector;

    /**
     * Contexte d'execution de l'agent
     */
    protected IContext sysadminContext;

    /**
     * Constructeur
     *
     * @param agent Agent a executer
     * @param scheduledRunDate date d'execution de l'agent
     */
    public AgentRunnable(final Agent agent, final Date scheduledRunDate) {
        this.agent = agent;
        this.scheduledRunDate = scheduledRunDate;
        // The collector is created here rather than in run(), so setSynchronizedReportCollector
        // can replace it before run() starts, and every message added during the run lands in one
        // report.
        this.synchronizedReportCollector = new SynchronizedReportCollector();
    }

    // ~ Methods ----------------------------------------------------------------------------------------------

    @Override
    public void run() {
        boolean bSuccess = true;
        // Loads the agent by the id of the object given to the constructor, so the run works on
        // the stored state rather than on the object the caller held.
        Agent agentRefresh = VDocManagers.getAgentManager().getAgent(this.agent.getId());
        try {
            // The value 1 is stored with the first AgentRun save; it is replaced by 2, 3 or 4 only
            // after the extension has returned.
            int executionResult = 1;
            // on reccupere le SysAdminContext
            this.sysadminContext = VDocManagers.getDirectoryManager().getSysadminContext();
            // update de l'agent
            agentRefresh.setExecutionStatus(2);
            final Date startRunDate = new Date(System.currentTimeMillis());
            log.info("Starting agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName() + ")");
            this.getSynchronizedReportCollector().addInfo("Starting agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName() + ")");
            this.getSynchronizedReportCollector().addInfo("Start of execution agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName() + ")");
            // Status 2 is saved before the extension runs; the normal path later sets it back to
            // 1, and the catch block does so only when it still reads 2.
            agentRefresh.save(this.sysadminContext);
            // creation de l'objet d'execution
            AgentRun newAgentRun = new AgentRun(agentRefresh, startRunDate, executionResult, null,
                    this.getSynchronizedReportCollector().toString().getBytes());
            // The run is saved before the extension is fired so that agentRunId exists for
            // updateAgentReport and for the catch block; until then both treat the run as absent.
            newAgentRun.setStartRunDate(startRunDate);
            newAgentRun.save(this.sysadminContext);
            this.agentRunId = newAgentRun.getId();
            // fire de l'action d'execution de l'agent
            try {
                // Looks up the classes registered for the agent's class name and calls their
                // runAgent(ReportCollector, Agent) method; any Throwable, errors included, is
                // caught and recorded as a report error so the status reset and result save below
                // still happen.
                Collection<?> extensionClasses = SDKExtensionHelper.getExtensionClasses(agentRefresh.getClassName());
                SDKExtensionHelper.fireVoidEvent(extensionClasses, "runAgent", new Class[] { ReportCollector.class, Agent.class },
                        new Object[] { this.getSynchronizedReportCollector(), agentRefresh });
            }
            catch (Throwable t) {
                log.error("Error on execute agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName() + ") exception : " + t, t);
                this.getSynchronizedReportCollector().addError("Error on execute agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName()
                        + ") exception : " + t);
            }
            // at this point it is better to close the transaction
            if (TransactionHelper.isTransactionActive()) {
                // An extension that leaves a transaction open gets an error in the report, which
                // turns the run into a failure, and the transaction is rolled back before the
                // agent and run are saved.
                this.getSynchronizedReportCollector().addError("Error on execute agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName()
                        + ") The transaction has not been closed");
                TransactionHelper.rollbackTransaction();
            }
            // Reloads the agent so the status reset is written onto the agent as stored after the
            // extension ran, not onto the copy loaded at the start.
            agentRefresh = VDocManagers.getAgentManager().getAgent(this.agent.getId());
            agentRefresh.setExecutionStatus(1);
            agentRefresh.save(this.sysadminContext);
            log.info("End of execution agent " + this.agent.getName() + " (" + agentRefresh.getClassName() + ")");
            // Any error in the collector, including those added above for a thrown exception or an
            // open transaction, makes bSuccess false.
            if (this.getSynchronizedReportCollector().isError()) {
                bSuccess = false;
            }
            if (bSuccess) {
                // ****Traitement a effectuer lors d'un succes****
                this.getSynchronizedReportCollector().addInfo("End of execution agent " + agentRefresh.getName() + " (" + agentRefresh.getClassName() + ")");
            }
            Date endRunDate = new Date(System.currentTimeMillis());
            // Worked example: no errors and one warning gives 3; no errors and no warnings gives
            // 2; any error gives 4 whatever the warnings.
            if (bSuccess) {
                if (this.getSynchronizedReportCollector().isWarning()) {
                    executionResult = 3;
                } else {
                    executionResult = 2;
                }
            } else {
                // ****Traitement a effectuer lors d'un echec****
                executionResult = 4;
            }
            // Persistence du resultat d'execution
            synchronized (this.updateLock) {
                // The run is re-read under updateLock, and setting the end date in the same block
                // makes any later updateAgentReport call return without touching the report, so
                // the final report is not replaced by a partial one.
                AgentRun agentRun = VDocManagers.getAgentManager().getAgentRun(this.agentRunId);
                agentRun.setExecutionResult(executionResult);
                agentRun.setEndRunDate(endRunDate);
                agentRun.setReport(this.getSynchronizedReportCollector().toString().getBytes("UTF-8"));
                agentRun.save(this.sysadminContext);
            }
            // on lance les methodes de trigger de l'agent
            VDocServices.getTriggerService().triggerEvent(this.sysadminContext, this.agent, "afterExecute", true, new Serializable[0]);
            // *****Execution des agents enchaines*****
            Collection<Agent> agents = VDocManagers.getAgentManager().getAgentsExecutedAfter(agentRefresh);
            for (Agent iterAgent : agents) {
                // && binds tighter than ||, so a chained agent runs when its setting is 1 and this
                // run succeeded, 2 and it failed, or 3 in either case; any other value never
                // starts it.
                if (iterAgent.getExecuteAfterAgentResult() == 1 && bSuccess || iterAgent.getExecuteAfterAgentResult() == 2
                        && !bSuccess || iterAgent.getExecuteAfterAgentResult() == 3) {
                    VDocServices.getAgentService().executeAgent(this.sysadminContext, iterAgent);
                }
            }

            try {
                // Called after the result is saved because sendNotification reads the stored run
                // to choose the success or failure mail; a mail failure is only logged and leaves
                // the stored result as it is.
                sendNotification(agentRefresh, this.agentRunId);
            } catch (VDocException e) {
                log.error(e);
            }
        }
        catch (Exception e) {
            // Reached when a step outside the extension call throws, such as a save. The agent is
            // reset only if it still reads status 2, so a failure after status went back to 1
            // leaves agent and run untouched; otherwise the run is marked 4 if it was already
            // saved.
            agentRefresh = VDocManagers.getAgentManager().getAgent(this.agent.getId());
            if (agentRefresh.getExecutionStatus() == 2) {
                agentRefresh.setExecutionStatus(1);
                agentRefresh.save(this.sysadminContext);
                synchronized (this.updateLock) {
                    if (this.agentRunId != null) {
                        AgentRun agentRun = VDocManagers.getAgentManager().getAgentRun(this.agentRunId);
                        if (agentRun != null) {
                            agentRun.setExecutionResult(4);
                            agentRun.save();
                        }
                    }
                }                
            }
            log.error("Error on executing agent" + this.agent.getName() + " (" + agentRefresh.getClassName() + ")", e);
        }
    }

    /**
     * @return agent
     */
    public Agent getAgent() {
        return this.agent;
    }

    /**
     * @param agent the agent to set
     */
    public void setAgent(final Agent agent) {
        this.agent = agent;
    }

    /**
     * Cette methode met a jour le resultat d'execution en fonction du report
     */
    public void updateAgentReport() {
        // Returns quietly when run() has not yet saved its AgentRun.
        if (this.agentRunId == null) {
            return;
        }
        synchronized (this.updateLock) {
        AgentRun agentRun = VDocManagers.getAgentManager().getAgentRun(this.agentRunId);
        // A missing run, or one whose end date was set by the final save in run(), is left as it
        // is.
        if (agentRun == null || agentRun.getEndRunDate() != null) {
            return;
        }
        try {
            agentRun.setReport(this.getSynchronizedReportCollector().toString().getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new VDocException(e);
        }
        // These snapshots are stored with saveNoEvents, unlike the final save in run(), which uses
        // save with the sysadmin context.
        agentRun.saveNoEvents();
        }
    }

    /**
     * @return the synchronizedReportCollector
     */
    public SynchronizedReportCollector getSynchronizedReportCollector() {
        return this.synchronizedReportCollector;
    }

    /**
     * @param synchronizedReportCollector the synchronizedReportCollector to set
     */
    public void setSynchronizedReportCollector(final SynchronizedReportCollector synchronizedReportCollector) {
        this.synchronizedReportCollector = synchronizedReportCollector;
    }

    /**
     * Sends the success or failure notification mail of an agent run.
     *
     */
    private static void sendNotification(final Agent agent, final IStorageKey agentRunId) throws VDocException {
        String recipents = "";
        String subject = "";
        AgentRun agentRun = VDocManagers.getAgentManager().getAgentRun(agentRunId);
        // Only result 2 selects the success subject and recipients; 3, which run() gives a success
        // with warnings, as well as 4 and any other code, select the failure ones.
        if (2 == agentRun.getExecutionResult()) {
            subject = agent.getSuccessMailSubject();
            recipents = agent.getSuccessMailRecipients();
        } else {
            subject = agent.getFailureMailSubject();
            recipents = agent.getFailureMailRecipients();
        }

        // No mail is built when the chosen recipient string is empty.
        if (StringUtils.isNotEmpty(recipents)) {
            try {
                // Splits on ";" and, if that yields one element, splits again on ",": "a@x;b@x"
                // gives two addresses, "a@x,b@x" gives one from the first split and two from the
                // second, and "a@x;b@x,c@x" keeps "b@x,c@x" as one entry. Parts are not trimmed.
                String[] tabRecipients = recipents.split(";");
                if (tabRecipients.length == 1) {
                    tabRecipients = recipents.split(",");
                }
                // build address array
                Collection<InternetAddress> adresses = new ArrayList<InternetAddress>();
                for (int i = 0; i < tabRecipients.length; i++) {
                    adresses.add(new InternetAddress(tabRecipients[i]));
                }

                // The label is localized in the server's configured default language, not per
                // recipient.
                String serverLanguage = ConfigurationHelper.getString("services.TranslationService.translation.default_language");
                String lastRunLabel = LocalizationMap.getString("LG_LAST_RUN", serverLanguage);
                String messageReport = new String(agentRun.getReport());

                // The raw report becomes the mail body, while the attachment holds the localized
                // last-run label, the start date in DateFormat's default short style, a "\n\r"
                // separator and the same report.
                String label = lastRunLabel + " : " + DateFormat.getInstance().format(agentRun.getStartRunDate()) + "\n\r" + messageReport;
                sendNotification(subject, adresses, new String(agentRun.getReport()), label, "report_" + agentRun.getStartRunDate().toString());
            } catch (Exception e) {
                // Any failure, including an invalid address, is rethrown as VDocException with the
                // original as its cause; run() only logs it.
                throw new VDocException("Error on sending notification mail for agent " + agent.getName() + " (" + agent.getClassName() + ")", e);
            }

        }

    }
    
    /**
     * Sends a notification mail with an attached text report.
     * 
     * @param subject The Subject of the message.
     * @param recipients The recipients list.
     * @param bodyMessage The message to send.
     * @param attachmentMessage The attachement file message.
     * @param attachmentFileName The attachement file name.
     * @throws VDocException 
     */
    public static void sendNotification(final String subject, final Collection<InternetAddress> recipients,
            final String bodyMessage, final String attachmentMessage,
            final String attachmentFileName) throws VDocException {
        MailData mailData = new MailData();
        try {
            // Populating Mail Data
            for (InternetAddress internetAddress : recipients) {
                // Each address is used as both the address and its display name.
                mailData.addTo(internetAddress.getAddress(), internetAddress.getAddress());
            }
            mailData.setSubject(subject);
            mailData.setMsg(bodyMessage);
            // creating mimemessage
            MimeMessage mimeMessage = mailData.getMessage();

            // Creating multipart
            Multipart multipart = new MimeMultipart();

            // add text content
            BodyPart messageBodyPart = new MimeBodyPart();
            // The text that setMsg placed on the MimeMessage is moved into a text/plain part, so
            // setMsg has to come before this line; the multipart then replaces that content.
            messageBodyPart.setContent(mimeMessage.getContent(), "text/plain");
            multipart.addBodyPart(messageBodyPart);

            // create attachment MimeBodyPart
            MimeBodyPart attachmentPart = new MimeBodyPart();
            // The attachment is plain text named by attachmentFileName; the callers in this code
            // pass "report_" plus the start date or "Error_report".
            attachmentPart.setText(attachmentMessage);
            attachmentPart.setFileName(attachmentFileName);
            multipart.addBodyPart(attachmentPart);

            // set the content to the MIME message
            mimeMessage.setContent(multipart);

            // send mail
            MailHelper.enqueueMail(mailData, null);
        } catch (Exception e) {
            throw new VDocException("Error on sending notification mail with subject " + subject);
        }
    }

    /**
     * @return the thread
     */
    @Null
    public Thread getThread() {
        // Set by the scheduler before it starts the thread; until then this returns null.
        return this.thread;
    }

    /**
     * @param thread the thread to set
     */
    public void setThread(final Thread thread) {
        this.thread = thread;
    }

    /**
     * Thread de l'agent
     */
    protected Thread thread;

}
