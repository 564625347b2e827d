// Stand-in for the application server's EJB timer service: runs a bean's @Timeout method at the times its timers give.
package com.galtefen.vdoc.host;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.ejb.ScheduleExpression;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerHandle;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostTimerService implements TimerService {

	private static final Logger LOGGER = LoggerFactory.getLogger(HostTimerService.class);

	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "ejb-timers");
		thread.setDaemon(true);
		return thread;
	});

	private static final List<HostTimerService> SERVICES = new CopyOnWriteArrayList<>();

	private final Object bean;

	private final Method timeout;

	private final List<HostTimer> timers = new CopyOnWriteArrayList<>();

	public HostTimerService(Object bean) {
		this.bean = bean;
		Method found = null;
		for (Class<?> type = bean.getClass(); type != null && found == null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.isAnnotationPresent(Timeout.class)) {
					found = method;
					found.setAccessible(true);
				}
			}
		}
		this.timeout = found;
		SERVICES.add(this);
	}

	/** runs now the timeout of every live timer whose info is the one given; returns how many ran */
	public static int fire(Serializable info) {
		int count = 0;
		for (HostTimerService service : SERVICES) {
			for (HostTimer timer : service.timers) {
				if (info.equals(timer.getInfo())) {
					service.run(timer);
					count++;
				}
			}
		}
		return count;
	}

	/** runs the timeout, in a transaction unless the method does not support one */
	private void run(HostTimer timer) {
		TransactionAttribute attribute = timeout.getAnnotation(TransactionAttribute.class);
		boolean transaction = attribute == null || attribute.value() != TransactionAttributeType.NOT_SUPPORTED;
		if (transaction) {
			Transactions.begin();
		}
		try {
			timeout.invoke(bean, timer);
			if (transaction) {
				Transactions.commit();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			if (transaction) {
				Transactions.rollback();
			}
			// A failed timeout is only logged. EJB would retry it after a rollback, and no retry
			// happens here.
			LOGGER.error("Timeout of " + timer.getInfo() + " failed", e);
		}
	}

	private Timer add(HostTimer timer) {
		timers.add(timer);
		timer.schedule();
		return timer;
	}

	@Override
	public Timer createTimer(long duration, Serializable info) {
		return add(new HostTimer(new Date(System.currentTimeMillis() + duration), 0, null, info));
	}

	@Override
	public Timer createSingleActionTimer(long duration, TimerConfig config) {
		return createTimer(duration, config.getInfo());
	}

	@Override
	public Timer createTimer(long initialDuration, long intervalDuration, Serializable info) {
		return add(new HostTimer(new Date(System.currentTimeMillis() + initialDuration), intervalDuration, null, info));
	}

	@Override
	public Timer createIntervalTimer(long initialDuration, long intervalDuration, TimerConfig config) {
		return createTimer(initialDuration, intervalDuration, config.getInfo());
	}

	@Override
	public Timer createTimer(Date expiration, Serializable info) {
		return add(new HostTimer(expiration, 0, null, info));
	}

	@Override
	public Timer createSingleActionTimer(Date expiration, TimerConfig config) {
		return createTimer(expiration, config.getInfo());
	}

	@Override
	public Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info) {
		return add(new HostTimer(initialExpiration, intervalDuration, null, info));
	}

	@Override
	public Timer createIntervalTimer(Date initialExpiration, long intervalDuration, TimerConfig config) {
		return createTimer(initialExpiration, intervalDuration, config.getInfo());
	}

	@Override
	public Timer createCalendarTimer(ScheduleExpression schedule) {
		return createCalendarTimer(schedule, new TimerConfig());
	}

	@Override
	public Timer createCalendarTimer(ScheduleExpression schedule, TimerConfig config) {
		return add(new HostTimer(next(schedule, new Date()), 0, schedule, config.getInfo()));
	}

	@Override
	public Collection<Timer> getTimers() {
		return new ArrayList<>(timers);
	}

	@Override
	public Collection<Timer> getAllTimers() {
		List<Timer> all = new ArrayList<>();
		SERVICES.forEach(service -> all.addAll(service.timers));
		return all;
	}

	/** the first second after the given date that the schedule's second, minute and hour fields match */
	static Date next(ScheduleExpression schedule, Date after) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(after);
		calendar.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 2 * 24 * 3600; i++) {
			calendar.add(Calendar.SECOND, 1);
			if (matches(schedule.getSecond(), calendar.get(Calendar.SECOND))
					&& matches(schedule.getMinute(), calendar.get(Calendar.MINUTE))
					&& matches(schedule.getHour(), calendar.get(Calendar.HOUR_OF_DAY))) {
				return calendar.getTime();
			}
		}
		throw new IllegalArgumentException("Unsupported schedule " + schedule);
	}

	private static boolean matches(String field, int value) {
		if ("*".equals(field.trim())) {
			return true;
		}
		for (String part : field.split(",")) {
			if (Integer.parseInt(part.trim()) == value) {
				return true;
			}
		}
		return false;
	}

	private class HostTimer implements Timer {

		private Date next;

		private final long interval;

		private final ScheduleExpression schedule;

		private final Serializable info;

		private ScheduledFuture<?> future;

		HostTimer(Date next, long interval, ScheduleExpression schedule, Serializable info) {
			this.next = next;
			this.interval = interval;
			this.schedule = schedule;
			this.info = info;
		}

		void schedule() {
			future = EXECUTOR.schedule(() -> {
				if (schedule != null) {
					next = next(schedule, next);
				} else if (interval > 0) {
					next = new Date(next.getTime() + interval);
				} else {
					timers.remove(this);
				}
				if (timers.contains(this)) {
					schedule();
				}
				run(this);
			}, Math.max(0, next.getTime() - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		}

		@Override
		public void cancel() {
			timers.remove(this);
			future.cancel(false);
		}

		@Override
		public long getTimeRemaining() {
			return next.getTime() - System.currentTimeMillis();
		}

		@Override
		public Date getNextTimeout() {
			return next;
		}

		@Override
		public ScheduleExpression getSchedule() {
			return schedule;
		}

		@Override
		public boolean isPersistent() {
			// Every timer lives only in memory, whatever its TimerConfig asks, while EJB timers
			// are persistent by default.
			return false;
		}

		@Override
		public boolean isCalendarTimer() {
			return schedule != null;
		}

		@Override
		public Serializable getInfo() {
			return info;
		}

		@Override
		public TimerHandle getHandle() {
			throw new IllegalStateException("Timers of this server are not persistent");
		}
	}
}
