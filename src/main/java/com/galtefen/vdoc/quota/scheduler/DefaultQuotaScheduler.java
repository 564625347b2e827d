/*
 * Runs quota maintenance daily at 01:00 through a non-persistent calendar timer, in a singleton
 * EJB created at startup. start() creates the timer; on each timeout the manager refreshes license
 * quotas and then recalculates user quotas. Timers tagged with the timer name are cancelled on
 * construction and on destruction.
 */
package com.galtefen.vdoc.quota.scheduler;

import com.galtefen.vdoc.quota.managers.QuotaManagerLocal;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.ScheduleExpression;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Startup
@Singleton
public class DefaultQuotaScheduler implements QuotaScheduler {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultQuotaScheduler.class);

	/**
	 * Timer Name
	 */
	public static final String QUOTA_SCHEDULER_TIMER = "QUOTA_SCHEDULER_TIMER";

	@EJB
	private QuotaManagerLocal quotaManager;

	@Resource
	private TimerService timerService;

	@PostConstruct
	public void initialize() {
		// Cancels leftover tagged timers so a later start() begins from none.
		clearTimers();
	}

	@Override
	public void start() {
		ScheduleExpression scheduleExpression = new ScheduleExpression();
		// Minute and second default to 0 and every day matches, giving 01:00:00 daily.
		scheduleExpression.hour("1");
		// The info string is what clearTimers matches on.
		TimerConfig timerConfig = new TimerConfig(QUOTA_SCHEDULER_TIMER, false);
		this.timerService.createCalendarTimer(scheduleExpression, timerConfig);
	}

	@Timeout
	private void recalculateQuota(final Timer timer) {
		try {
			this.quotaManager.updateLicenseQuotas(true);
		} catch (Exception e) {
			LOG.error("Cannot update license information", e);
		}
		// A separate try lets user counters still be recalculated when the license update fails.
		try {
			this.quotaManager.recalculateUserQuotas();
		} catch (Exception e) {
			LOG.error("Cannot recalculate counters", e);
		}
	}

	private void clearTimers() {
		for (Timer timer : this.timerService.getTimers()) {
			if (QUOTA_SCHEDULER_TIMER.equals(timer.getInfo())) {
				LOG.debug("Cancel timer {}", timer);
				timer.cancel();
			}
		}
	}

	@PreDestroy
	public void stop() {
		clearTimers();
	}
}
