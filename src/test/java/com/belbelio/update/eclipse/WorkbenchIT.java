/*
 * Runs the workbench as a child process through ./launch, pointed at a loopback HTTP server that
 * serves a newer product. It waits for the workbench to close by itself, then checks the
 * "harness:" lines in the process log, the query strings the server recorded, and that the
 * timestamp file was written.
 */
package com.belbelio.update.eclipse;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the workbench as ./run does, with the plug-in pointed at an update server on loopback and
 * the harness bundle installed, and checks what the server, the timestamp file and the harness saw.
 */
public class WorkbenchIT {

	@Test
	public void checkNotifiesInTheWorkbench() throws Exception {
		// The server's handler thread adds to this list while the test thread reads it later, so a
		// copy-on-write list is used.
		List<String> queries = new CopyOnWriteArrayList<>();
		// Port 0 takes any free port; the chosen port is read back for the product location below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/product.xml", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			try {
				// The slow answer keeps each check running long enough for the harness to turn the
				// check off while one is in flight.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// Release 1.1 build 200 is newer than the installed 1.0 build 100 that the query below
			// expects, so every check notifies.
			byte[] body = "<product name=\"Suite\" version=\"1.1\" distribution=\"200\"/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		File run = new File("target/it-run");
		File timestamp = new File(run, "config/com.belbelio.debug.timestamp.cache.base/com.belbelio.update/timestamp");
		// Deleted first so that the final isFile assertion shows this run wrote it.
		timestamp.delete();
		File output = new File("target/it-workbench.log");
		ProcessBuilder builder = new ProcessBuilder("./launch", run.getPath(),
				"-Dcom.belbelio.ds.distribution=" + new File("stubs/distribution.properties").getAbsolutePath(),
				"-Dcom.belbelio.debug.available.product.location=http://127.0.0.1:" + server.getAddress().getPort() + "/product.xml",
				"-Dcom.belbelio.debug.monitor.interval=4");
		builder.environment().put("EXTRA_BUNDLES", new File("target/harness.jar").getAbsolutePath());
		Process workbench = builder.redirectErrorStream(true).redirectOutput(output).start();
		try {
			// The harness closes the workbench when it is done; the 150-second bound fails the
			// test if that never happens.
			assertTrue("the workbench did not close", workbench.waitFor(150, TimeUnit.SECONDS));
		} finally {
			// Runs on success too, so a hung process is killed before the server is stopped and
			// the log is read.
			workbench.destroyForcibly();
			server.stop(0);
		}
		// Each assertion passes the whole log as its message, so a failure shows everything the
		// workbench printed.
		String log = Files.readString(output.toPath());
		assertTrue(log, log.contains("harness: popup true"));
		assertTrue(log, log.contains("harness: tooltip Suite 1.1 is available"));
		// Off must leave no monitor job and on must leave exactly one; popups 1 shows that earlier
		// popups were disposed when replaced.
		assertTrue(log, log.contains("harness: jobs when off 0"));
		assertTrue(log, log.contains("harness: jobs when on 1"));
		assertTrue(log, log.contains("harness: popup again true"));
		assertTrue(log, log.contains("harness: popups 1"));
		assertTrue(queries.size() >= 2);
		// Expects installed name, release and build, then a host of three underscore-joined parts
		// and a locale, in that order.
		assertTrue(queries.get(0), queries.get(0).matches("product=Suite&release=1\\.0&build=100&host=.+_.+_.+&locale=.+"));
		assertTrue(timestamp.isFile());
	}
}
