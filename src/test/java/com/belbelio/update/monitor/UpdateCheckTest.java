/*
 * Wires an update monitor as the plug-in does: the installed product comes from a distribution
 * properties file named by a system property, and the available one from a loopback HTTP server
 * whose status and body each test sets. The request query is built from the installed product and
 * the context values. Tests check that only a strictly newer product reaches listeners, that a
 * MANAGED installation sends no request, and that an error status or unclosed XML throws
 * MonitorException.
 */
package com.belbelio.update.monitor;

import static org.junit.Assert.*;

import com.belbelio.ds.DSPlugin;
import com.belbelio.update.Product;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The check as UpdatePlugin joins it, against an update server on loopback.
 */
public class UpdateCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private final List<String> queries = new ArrayList<>();
	private final List<Product> notified = new ArrayList<>();
	/**
	 * The handler reads status and body at request time, so a test may change them between checks
	 * on one monitor.
	 */
	private int status = 200;
	private String body;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/product.xml", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Stops with no delay so each test's server is gone before the next one starts.
		server.stop(0);
	}

	private UpdateMonitor monitor(String installation) throws Exception {
		// A fresh file on each call, holding the name, release, build, installation type and
		// config dir that the distribution reader returns.
		File distribution = folder.newFile();
		try (FileWriter writer = new FileWriter(distribution)) {
			writer.write("name=Suite\nrelease=2.3\nbuild=40\ninstallation=" + installation + "\nconfig.dir=x\n");
		}
		// Must be set before getDistributionInformation below, which reads the file at once when
		// the monitor is built.
		System.setProperty(DSPlugin.DISTRIBUTION_FILE, distribution.getPath());
		MonitorContext context = new MonitorContext();
		// These three values become the toolkit, host and locale parameters of the query checked
		// in the first test.
		context.put("toolkit", "K1");
		context.put("host-environment", "Linux_6.1_amd64");
		context.put("host-locale", "en_UTC");
		URL location = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/product.xml");
		// The installed product comes from the distribution and the available one from fetching
		// the location and parsing the XML; each product passed to listeners is collected in
		// notified.
		UpdateMonitor monitor = new UpdateMonitor(context,
				new DistributionProductProvider(DSPlugin.getInstance().getDistributionInformation()),
				new SimpleProductProvider(new HttpProductDefinitionProvider(new ContextAwareHttpLocation(location, context)),
						new XmlProductDefinitionParser(context)));
		monitor.addUpdateListener(notified::add);
		return monitor;
	}

	private static String product(String version, String build) {
		// The distribution attribute is the build, so product("2.3", "41") means 2.3 build 41.
		return "<product name=\"Suite\" version=\"" + version + "\" distribution=\"" + build + "\"/>";
	}

	@Test
	public void newerProductReachesListenersWithTheQuery() throws Exception {
		// Installed is 2.3 build 40, so only the build differs here, and that alone is enough to
		// notify.
		body = product("2.3", "41");
		monitor("STANDALONE").checkForUpdate();
		assertEquals(1, notified.size());
		assertEquals(41, notified.get(0).version().build());
		assertEquals("product=Suite&release=2.3&build=40&toolkit=K1&host=Linux_6.1_amd64&locale=en_UTC", queries.get(0));
	}

	@Test
	public void equalOrOlderProductReachesNobody() throws Exception {
		UpdateMonitor monitor = monitor("STANDALONE");
		// An equal version, a lower minor with a higher build, and a lower major: none of them
		// notifies.
		for (String older : new String[] {product("2.3", "40"), product("2.2", "99"), product("1.9", "99")}) {
			body = older;
			monitor.checkForUpdate();
		}
		// Three queries show that each check still asked the server.
		assertEquals(3, queries.size());
		assertTrue(notified.isEmpty());
	}

	@Test
	public void otherInstallationAsksNoServer() throws Exception {
		body = product("3.0", "1");
		// With a MANAGED installation the check ends before any request, even though the server
		// offers 3.0.
		monitor("MANAGED").checkForUpdate();
		assertTrue(queries.isEmpty());
		assertTrue(notified.isEmpty());
	}

	@Test
	public void errorAnswerOrBadXmlFailsTheCheck() throws Exception {
		UpdateMonitor monitor = monitor("STANDALONE");
		// A 404 carrying a valid newer body, then a 200 whose XML is never closed.
		String[][] answers = {{"404", product("3.0", "1")}, {"200", "<product name=\"Suite\">"}};
		for (String[] answer : answers) {
			status = Integer.parseInt(answer[0]);
			body = answer[1];
			try {
				monitor.checkForUpdate();
				fail("no MonitorException for " + answer[0] + " " + answer[1]);
			} catch (MonitorException expected) {
				// the job retries after the interval
			}
		}
		// Neither failure notifies any listener.
		assertTrue(notified.isEmpty());
	}
}
