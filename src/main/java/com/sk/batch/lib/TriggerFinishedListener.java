/*
 * Turns one chosen job into a one-shot: after it fires once its schedule is cleared, while other
 * jobs keep running.
 */
package com.sk.batch.lib;

import org.springframework.stereotype.Component;

@Component
public class TriggerFinishedListener {
	private JobScheduler scheduler;
	private TriggerJobInfo triggerJobInfo;

	public void setProperties(JobScheduler scheduler, TriggerJobInfo triggerJobInfo) {
		this.scheduler = scheduler;
		this.triggerJobInfo = triggerJobInfo;
	}

	public void finished(TriggerJobInfo jobInfo) {
		// Identity match, so nothing matches before setProperties is called.
		if (jobInfo==triggerJobInfo) scheduler.setCron(jobInfo, null);
	}
}
