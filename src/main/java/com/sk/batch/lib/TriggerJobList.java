/*
 * Binds the meta.jobs property list, so meta.jobs[1].cron sets the cron of the second job.
 */
package com.sk.batch.lib;

import java.util.ArrayList;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("meta.jobs")
public class TriggerJobList extends ArrayList<TriggerJobInfo> {
}
