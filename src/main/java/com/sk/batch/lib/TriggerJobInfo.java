/*
 * Holds one job's settings; Lombok supplies the accessors and the toString used in scheduler logs.
 */
package com.sk.batch.lib;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Component
@Getter
@Setter
@ToString
public class TriggerJobInfo {
	private String name, mode, cron, adminUrl, callbackUrl;
}
