/*
 * Schedules jobs by cron expression. On each firing it POSTs the job to its admin URL, logs the
 * reply and notifies TriggerFinishedListener, which may cancel the job through setCron.
 */
package com.sk.batch.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class JobScheduler {
	private Logger logger = LoggerFactory.getLogger(JobScheduler.class);
	@Autowired
	private TriggerFinishedListener triggerFinishedListener;
	private ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
	private RestTemplate restTemplate = new RestTemplate();
	/**
	 * Keyed by job instance identity, since TriggerJobInfo defines no equals. Guarded by the
	 * synchronized setCron.
	 */
	private Map<TriggerJobInfo, ScheduledFuture<?>> futures = new HashMap<>();

	public JobScheduler() {
		// Needed because the scheduler is built with new rather than as a Spring bean, so Spring
		// never starts it; unstarted, schedule would fail.
		taskScheduler.initialize();
	}

	public synchronized void setCron(TriggerJobInfo jobInfo, String cron) {
		ScheduledFuture<?> future = futures.remove(jobInfo);
		// cancel(false) lets a running trigger finish, so a job that cancels itself from its own
		// run is not interrupted.
		if (future!=null) future.cancel(false);
		try {
			if (cron!=null) futures.put(jobInfo, taskScheduler.schedule(() -> trigger(jobInfo), new CronTrigger(cron)));
		} catch (IllegalArgumentException e) {
			logger.error("@@@@ CRON ERROR=" + jobInfo, e);
		}
	}

	private void trigger(TriggerJobInfo jobInfo) {
		String answer = restTemplate.postForObject(jobInfo.getAdminUrl(), jobInfo, String.class);
		logger.info(">>>> TRIGGER=" + jobInfo + ", ADMIN=" + answer);
		triggerFinishedListener.finished(jobInfo);
	}
}
