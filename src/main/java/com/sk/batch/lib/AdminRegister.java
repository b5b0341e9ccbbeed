/*
 * Works out where this batch node can be reached, then registers and schedules its jobs at
 * startup. When the web server starts, the event handler stores the port and builds a name from
 * the application name or the local IP plus that port. The run method then fills admin and
 * callback URLs into the node's own job info and into every listed job. With no Eureka zone
 * configured, the node's job info is scheduled on a fixed cron and handed to the finished
 * listener; in both modes, jobs in SELF mode are scheduled on their own cron.
 */
package com.sk.batch.lib;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class AdminRegister implements CommandLineRunner, ApplicationListener<WebServerInitializedEvent> {
	private Logger logger = LoggerFactory.getLogger(AdminRegister.class);
	/**
	 * Six-field cron that fires at second 30 of every minute.
	 */
	public static String CRON_REGIST = "30 * * * * ?";
	@Autowired
	private JobScheduler scheduler;
	@Autowired
	private TriggerJobList triggerJobList;
	@Autowired
	private TriggerJobInfo triggerJobInfo;
	@Autowired
	private TriggerFinishedListener triggerFinishedListener;
	@Autowired
	private Environment env;
	@Value("${meta.admin-url}")
	private String adminUrl;
	@Value("${meta.callback-url}")
	private String callbackUrl;
	
	private String myName;
	private int myPort = 0;
	
	private void setUrl(boolean forEureka) {
		if (forEureka) {
			triggerJobInfo.setAdminUrl(adminUrl);
			// In Eureka mode the callback is the name built from the server event, such as
			// "batch-app:8080", and stays null if that handler failed.
			triggerJobInfo.setCallbackUrl(myName);
			
			for(TriggerJobInfo jobInfo : triggerJobList) {
				jobInfo.setAdminUrl(adminUrl);
				jobInfo.setCallbackUrl(myName);
			}
		} else {
			if (myPort>0) callbackUrl = callbackUrl.replaceFirst(":\\d+$", "") + ":" + myPort;
			
			triggerJobInfo.setAdminUrl(adminUrl);
			triggerJobInfo.setCallbackUrl(callbackUrl);
			
			for(TriggerJobInfo jobInfo : triggerJobList) {
				jobInfo.setAdminUrl(adminUrl);
				jobInfo.setCallbackUrl(callbackUrl);
			}
		}
	}

	@Override
	public void run(String... args) throws Exception {
		
		try {
			Thread.sleep(2000);
			
			// Whether the Eureka default zone property is present decides which registration mode
			// runs.
			if (env.getProperty("eureka.client.serviceUrl.defaultZone")==null) {
				// Register to the batch admin
				setUrl(false);
				
				logger.info(">>>> REGIST TO ADMIN=" + triggerJobInfo.toString());
				
				triggerJobInfo.setCron(CRON_REGIST);
				scheduler.setCron(triggerJobInfo, CRON_REGIST);
				triggerFinishedListener.setProperties(scheduler, triggerJobInfo);
			} else {
				// Register to EUREKA
				setUrl(true);
				logger.info(">>>> REGIST TO EUREKA=" + env.getProperty("eureka.client.serviceUrl.defaultZone"));
			}
			
			// 배치 등록
			for(TriggerJobInfo jobInfo : triggerJobList) {
				logger.info(">>>> LIST JOB=" + jobInfo.toString());
				
				// Jobs in any other mode are not scheduled here.
				if ("SELF".equalsIgnoreCase(jobInfo.getMode())) {
					scheduler.setCron(jobInfo, jobInfo.getCron());
				}
			}
		} catch (Exception e) {
			// Any failure, including one during scheduling, is only logged, so startup carries on.
			logger.error("@@@@ THREAD.sleep ERROR", e);
		}

	}
	
	@Override
	public void onApplicationEvent(WebServerInitializedEvent event) {
		
		try {
			myPort = event.getWebServer().getPort();
			
			myName = env.getProperty("spring.application.name");
			if (myName==null || myName.equals("")) myName = "http://" + InetAddress.getLocalHost().getHostAddress();
			myName += ":" + myPort;
			
			logger.info(">>>> APPLICATION-NAME:PORT=" + myName);
		} catch (Exception e) {
			logger.error("@@@@ INET-ADDRESS ERROR", e);
		}

	}

}
