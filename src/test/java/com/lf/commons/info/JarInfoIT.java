/*
 * Runs JarInfo from the packaged jar in two ways: as a child java process, and in this JVM through
 * a class loader that sees only that jar. The run helper starts the child with errors merged into
 * its output and fails unless it exits with 0. The open helper constructs JarInfo, then returns
 * the first displayable frame. The find helper walks that frame's component tree by component
 * name, so the window test depends on those names and on the jar being built first.
 */
package com.lf.commons.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Runs JarInfo from the packaged jar, as "java -jar" does: loaded from a folder it ends at once.
 */
public class JarInfoIT {

	private static final File JAR = new File("target/commons-1.6.1.jar");

	@Test
	public void printsPathNoticeAndManifestWithoutDisplay() throws Exception {
		String out = run("-Djava.awt.headless=true", "-jar", JAR.getPath());
		assertTrue(out, out.contains(JAR.getCanonicalPath()));
		assertTrue(out, out.contains("has no program of its own"));
		assertTrue(out, out.contains("Main-Class: com.lf.commons.info.JarInfo"));
		// From a folder there is no jar to show.
		assertEquals("", run("-Djava.awt.headless=true", "-cp", "target/classes", "com.lf.commons.info.JarInfo"));
	}

	@Test
	public void showsTheJarAndItsServicesInAWindow() throws Exception {
		// In a folder with a space, which the jar's URL escapes as "%20".
		Path copy = Files.copy(JAR.toPath(), Files.createDirectories(new File("target/a b").toPath()).resolve("services.jar"), StandardCopyOption.REPLACE_EXISTING);
		// The jar copy is opened as a zip file system; closing it at the end of this block writes
		// the new services entry into the copy before JarInfo reads it.
		try (FileSystem zip = FileSystems.newFileSystem(copy)) {
			Files.createDirectories(zip.getPath("META-INF/services"));
			Files.write(zip.getPath("META-INF/services/java.sql.Driver"), "org.example.Driver\n".getBytes("ISO-8859-1"));
		}
		JFrame frame = open(copy.toFile());
		try {
			assertEquals("JarInfo", frame.getTitle());
			assertTrue(((JLabel) find(frame, "lblFileName")).getText().contains(copy.toFile().getCanonicalPath()));
			// Four tabs with a services entry present, against three for the plain jar checked
			// below.
			assertEquals(4, ((JTabbedPane) find(frame, "tabbedPane")).getTabCount());
			assertTrue(((JTextArea) find(frame, "taManifest")).getText().contains("Main-Class: com.lf.commons.info.JarInfo"));
			List<String> files = Arrays.asList(((JTextArea) find(frame, "taFiles")).getText().split("\n"));
			// Compares the list with a sorted copy of itself, so any entry out of order fails.
			List<String> sorted = new ArrayList<>(files);
			Collections.sort(sorted);
			assertEquals(sorted, files);
			assertTrue(files.contains("com/lf/commons/info/JarInfo.class"));
			JList<?> services = (JList<?>) find(frame, "listServices");
			assertEquals(1, services.getModel().getSize());
			assertEquals("java.sql.Driver", services.getModel().getElementAt(0));
			// Selecting the service fills the providers area; trim drops the newline written into
			// the entry.
			services.setSelectedIndex(0);
			assertEquals("org.example.Driver", ((JTextArea) find(frame, "textAreaProviders")).getText().trim());
		}
		finally {
			frame.dispose();
		}
		// The plain jar has no services, so the Services tab is gone.
		frame = open(JAR);
		try {
			assertEquals(3, ((JTabbedPane) find(frame, "tabbedPane")).getTabCount());
		}
		finally {
			frame.dispose();
		}
	}

	private static String run(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// ISO-8859-1 maps every byte to one character, so decoding cannot fail. Reading all output
		// before waitFor also keeps the child from blocking on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	/** Loads JarInfo from the jar alone and returns the window it shows. */
	private static JFrame open(File jar) throws Exception {
		// The platform loader as parent keeps target/classes on the test classpath from supplying
		// JarInfo, so its classes come from the jar alone.
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassLoader.getPlatformClassLoader());
		loader.loadClass("com.lf.commons.info.JarInfo").getConstructor().newInstance();
		// Frames disposed by an earlier open are still listed but are not displayable, so they are
		// skipped.
		for (Frame frame : Frame.getFrames())
			if (frame.isDisplayable())
				return (JFrame) frame;
		throw new AssertionError("no window");
	}

	private static Component find(Container parent, String name) {
		for (Component child : parent.getComponents()) {
			// Depth-first, returning the first match; null when no descendant has the name.
			if (name.equals(child.getName()))
				return child;
			if (child instanceof Container) {
				Component found = find((Container) child, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
