/*
 * Starts the runtime as child processes through ../start.sh, passing the run directory in MIA_RUN
 * and removing DISPLAY, with all output collected in the run's stdout.log. The headless test
 * converts a small model file and checks the UML written beside it. The workbench test opens the
 * OSGi console on a free local port, polls until the workbench service appears, checks each
 * project bundle's state, and calls the generation service from the console. Both tests end by
 * killing the process and its descendants.
 */
package com.mia.studio.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Starts the runtime that ../start.sh lays out from target/plugins: once headless with 016's
 * application on a small model, once the workbench (under Xvfb), checked through the OSGi console,
 * where a host calls the generation service.
 */
public class StartTest {

	/**
	 * This absolute target directory is shared with the other runtime tests through static import.
	 */
	static final File TARGET = new File("target").getAbsoluteFile();

	/**
	 * The model holds one Model named Shop with one Class named Customer.
	 */
	private static final String MOO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<Model xmlns:a=\"attribute\" xmlns:c=\"collection\" xmlns:o=\"object\"><o:RootObject Id=\"o1\"><c:Children>\n"
			+ "<o:Model Id=\"o2\"><a:ObjectID>M1</a:ObjectID><a:Name>Shop</a:Name><c:Classes>\n"
			+ "<o:Class Id=\"o3\"><a:ObjectID>C1</a:ObjectID><a:Name>Customer</a:Name></o:Class>\n"
			+ "</c:Classes></o:Model></c:Children></o:RootObject></Model>\n";

	static ProcessBuilder start(String run, String... args) throws Exception {
		File dir = new File(TARGET, run);
		Files.createDirectories(dir.toPath());
		List<String> command = new java.util.ArrayList<String>(List.of("bash", new File("../start.sh").getAbsolutePath()));
		command.addAll(List.of(args));
		// Errors are merged into the output, and both go to stdout.log in the run directory.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(dir, "stdout.log"));
		builder.environment().put("MIA_RUN", dir.getPath());
		// Without DISPLAY the child does not inherit the caller's X display.
		builder.environment().remove("DISPLAY");
		return builder;
	}

	@Test
	public void headlessApplicationWritesTheUmlModel() throws Exception {
		File dir = new File(TARGET, "moo");
		Files.createDirectories(dir.toPath());
		File moo = new File(dir, "shop.moo");
		Files.writeString(moo.toPath(), MOO);
		File properties = new File(dir, "oom.properties");
		Files.writeString(properties.toPath(), "poweramc.lib=lib\n");
		assertEquals(0, run("run-headless", "-application", "com.mia.studio.uml2.moo2uml.launcher", "-mooFile",
				moo.getPath(), "-powerAMCPropertiesFiles", properties.getPath()));
		// The application writes shop.uml next to the input file.
		String uml = Files.readString(new File(dir, "shop.uml").toPath());
		assertTrue(uml, uml.contains("<uml:Model") && uml.contains("xmi:type=\"uml:Class\"")
				&& uml.contains("name=\"Customer\""));
	}

	/** Runs a headless application to its end (killed after 3 minutes); gives its exit code. */
	static int run(String run, String... args) throws Exception {
		Process process = start(run, args).start();
		try {
			// A run longer than 3 minutes fails this assertion, and the finally block still kills
			// the processes.
			assertTrue("the application ends", process.waitFor(3, TimeUnit.MINUTES));
			return process.exitValue();
		} finally {
			// Descendants are killed first, then the script process itself.
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}

	@Test
	public void workbenchComesUpWithTheProjectBundles() throws Exception {
		int port;
		// Port 0 asks the system for a free port. The socket is closed before the runtime starts,
		// so the runtime can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process process = start("run-workbench", "-console", "127.0.0.1:" + port).start();
		try (Socket console = connect(port, process)) {
			String workbench = "";
			// Polls up to 90 times, 2 seconds apart, for about 3 minutes.
			for (int i = 0; i < 90 && !workbench.contains("{org.eclipse.ui.IWorkbench}"); i++) {
				Thread.sleep(2000);
				workbench = command(console, "services (objectClass=org.eclipse.ui.IWorkbench)");
			}
			assertTrue("the workbench is up: " + workbench, workbench.contains("{org.eclipse.ui.IWorkbench}"));
			String bundles = command(console, "ss com.mia.studio");
			// Each match is a state followed by a com.mia.studio symbolic name ending at the
			// version underscore.
			Matcher line = Pattern.compile("(\\w+)\\s+(com\\.mia\\.studio\\.[\\w.]+)_").matcher(bundles);
			int count = 0;
			while (line.find()) {
				count++;
				assertTrue(bundles, line.group(1).matches("ACTIVE|STARTING|RESOLVED"));
			}
			File[] jars = new File(TARGET, "plugins").listFiles((d, name) -> name.startsWith("com.mia.studio."));
			// There must be one console line per com.mia.studio jar in target/plugins.
			assertEquals(bundles, jars.length, count);
			// a host's call reaches the generation service through the IDE adapter, and its licence check
			String host = "";
			// Up to 30 tries, with the one-second sleep in the loop's update part.
			for (int i = 0; i < 30 && !host.contains("EngineException"); i++, Thread.sleep(1000)) {
				// Stores the IDEAdapter service in a, loads IDEGenerationAdapter through the
				// adapter's class loader, gets that service, and calls generateFromLauncher with
				// shop and true.
				host = command(console, "a = $.context getService ($.context getServiceReference com.mia.openapi.ideAdapter.IDEAdapter); "
						+ "($a getService ((($a getClass) getClassLoader) loadClass com.mia.openapi.ideAdapter.IDEGenerationAdapter))"
						+ " generateFromLauncher shop true");
			}
			assertTrue(host, host.contains("EngineException: The current Mia-Studio license does not allow to launch generation"));
			String log = Files.readString(new File(TARGET, "run-workbench/stdout.log").toPath());
			assertFalse(log, log.contains("Could not resolve module"));
		} finally {
			List<ProcessHandle> tree = process.descendants().collect(Collectors.toList());
			// the JVM first: xvfb-run then stops its X server and cleans up
			tree.stream().filter(p -> p.info().command().orElse("").endsWith("java")).forEach(ProcessHandle::destroy);
			// If the script has not ended within 30 seconds, every remaining process is destroyed.
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				tree.forEach(ProcessHandle::destroy);
				process.destroy();
			}
			// Waits up to 30 seconds for each descendant, and get throws when one does not end in
			// time.
			for (ProcessHandle handle : tree) {
				handle.onExit().get(30, TimeUnit.SECONDS);
			}
		}
	}

	/** Connects to the telnet console, answering its terminal negotiation. */
	private static Socket connect(int port, Process process) throws Exception {
		// Up to 90 attempts, 2 seconds apart, retrying only on a refused connection, and each
		// attempt first checks that the runtime is still running.
		for (int i = 0; i < 90; i++) {
			assertTrue("the runtime runs", process.isAlive());
			try {
				Socket socket = new Socket("127.0.0.1", port);
				// The 30-second read timeout makes a missing prompt fail instead of blocking
				// forever.
				socket.setSoTimeout(30000);
				OutputStream out = socket.getOutputStream();
				// DO ECHO, DO SUPPRESS-GO-AHEAD, WONT NAWS, WILL TERMINAL-TYPE, then the type
				out.write(new byte[] { -1, -3, 1, -1, -3, 3, -1, -4, 31, -1, -5, 24 });
				out.write(new byte[] { -1, -6, 24, 0, 'v', 't', '1', '0', '0', -1, -16 });
				// The console is usable once its first prompt has been read.
				read(socket, "g! ");
				return socket;
			} catch (java.net.ConnectException e) {
				Thread.sleep(2000);
			}
		}
		throw new AssertionError("no console on port " + port);
	}

	private static String command(Socket console, String command) throws Exception {
		// Each command ends with CR LF.
		console.getOutputStream().write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
		return read(console, "g! ");
	}

	/** Reads up to the prompt. */
	private static String read(Socket socket, String prompt) throws Exception {
		InputStream in = socket.getInputStream();
		StringBuilder text = new StringBuilder();
		// Reads one byte at a time until the prompt appears. At end of stream it returns the text
		// read so far.
		while (text.indexOf(prompt) < 0) {
			int c = in.read();
			if (c < 0) {
				break;
			}
			text.append((char) c);
		}
		return text.toString();
	}
}
