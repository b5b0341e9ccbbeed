/*
 * Checks registration against a fake admin server on port 9000 that records every request body,
 * and checks the callback URL when a Eureka service URL is set.
 */
package com.sk.batch.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ConfigurableApplicationContext;

import com.sk.batch.BatchApplication;
import com.sun.net.httpserver.HttpServer;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"meta.jobs[0].mode=self", "meta.jobs[0].cron=* * * * * ?", "meta.jobs[1].cron=* * * * * ?" })
class AdminRegisterTest {
	static List<String> bodies = new CopyOnWriteArrayList<>();
	@LocalServerPort
	int port;

	@BeforeAll
	static void startAdmin() throws Exception {
		// Sets AdminRegister's static cron to fire every second, in place before any test runs.
		AdminRegister.CRON_REGIST = "* * * * * ?";
		HttpServer server = HttpServer.create(new InetSocketAddress(9000), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@Test
	void registersOnceAndPostsSelfJobs() throws Exception {
		// Three seconds lets the every-second crons fire several times.
		Thread.sleep(3000);
		// Bodies without self mode must number exactly one and carry this server's port in
		// callbackUrl; with the total above two, at least two self-mode posts must have arrived.
		List<String> others = bodies.stream().filter(b -> !b.contains("\"mode\":\"self\"")).toList();
		assertEquals(1, others.size(), others.toString());
		assertTrue(others.get(0).contains("\"callbackUrl\":\"http://localhost:" + port + "\""), others.get(0));
		assertTrue(bodies.size() > 2, bodies.toString());
	}

	@Test
	void eurekaModeCallsBackByName() {
		// A second app on a random port with a Eureka default zone must use "batch:" plus its own
		// port as the callback URL.
		ConfigurableApplicationContext context = SpringApplication.run(BatchApplication.class, "--server.port=0",
				"--eureka.client.serviceUrl.defaultZone=x");
		assertEquals("batch:" + context.getEnvironment().getProperty("local.server.port"),
				context.getBean(TriggerJobInfo.class).getCallbackUrl());
	}
}
