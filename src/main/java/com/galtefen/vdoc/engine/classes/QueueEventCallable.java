/*
 * Runs one queued trigger event as an executor task. It looks up the event's trigger by name and
 * fires it at once under the sysadmin context. The outcome becomes a success or failure result.
 * The queue entry is deleted whatever the outcome, and the elapsed time is logged at debug level.
 */
package com.galtefen.vdoc.engine.classes;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.VDocServices;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.messaging.helpers.TriggerHelper;
import com.galtefen.vdoc.messaging.triggers.xml.Trigger;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueEventCallable implements Callable<QueueEventResult> {

    private static final Logger LOG = LoggerFactory.getLogger(QueueEventCallable.class);

    private final QueueEvent queueEvent;
    private final IContext context;

    public QueueEventCallable(QueueEvent queueEvent) {
        // The context is fetched when the task is built, not when it runs.
        this.context = VDocManagers.getDirectoryManager().getSysadminContext();
        this.queueEvent = queueEvent;
    }

    @Override
    public QueueEventResult call() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        final Thread currentThread = Thread.currentThread();
        // The thread name is not restored afterwards, so a pooled thread keeps this name until
        // another task renames it.
        currentThread.setName("QueueEventCallable#" + queueEvent.getId() + " - " + queueEvent.getEvent());
        QueueEventResult result;
        try {
            IProtocolSupport object = queueEvent.getObject();
            Trigger trigger = TriggerHelper.getTriggerByName(queueEvent.getTriggerName());

            // Throwing here sends a missing trigger down the same failure path as a firing error.
            if (trigger == null) {
                throw new IllegalStateException("Trigger " + queueEvent.getTriggerName() + " not found.");
            }
            VDocServices.getTriggerService().fireEventImmediately(
                    this.context, queueEvent, object, queueEvent.getEvent(), trigger.getName(), queueEvent.getParameters());
            result = QueueEventResult.success(queueEvent);
        } catch (Exception e) {
            result = QueueEventResult.fail(queueEvent, e);
        } finally {
            // This deletion runs on both paths, before the timer stops, so the logged time
            // includes it.
            VDocManagers.getEngineManager().deleteQueueEvent(null, queueEvent);
        }
        stopWatch.stop();
        LOG.debug("{} handling event {} ({}) in {}", result.getStatus(), queueEvent.getId(), queueEvent.getTriggerName(), DurationFormatUtils.formatDurationHMS(stopWatch.getTime()));

        return result;
    }

}
