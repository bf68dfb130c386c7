package com.lf.commons.applet;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Needs a display: an applet can't be created headless.
 */
@SuppressWarnings("removal")
public class JavaCheckTest {

	@Test
	public void statusFollowsTheVersionRegex() {
		String current = System.getProperty("java.version");
		String whole = Pattern.quote(current);
		// Matches only the start of the version, which isn't enough.
		String start = Pattern.quote(current.substring(0, current.length() - 1));
		assertEquals("Good", status("version", whole));
		assertEquals("Not suitable", status("version", start));
		assertEquals("Java found", status("version", whole, "gomsg", "Java found", "nogomsg", "Too old"));
		assertEquals("Too old", status("version", start, "gomsg", "Java found", "nogomsg", "Too old"));
		assertEquals("Unknown", status("gomsg", "Java found"));
	}

	/** Starts the applet as a browser does, with the parameters given as name, value pairs. */
	private static String status(final String... parameters) {
		JavaCheck applet = new JavaCheck();
		applet.setStub(new AppletStub() {
			public String getParameter(String name) {
				for (int i = 0; i < parameters.length; i += 2)
					if (parameters[i].equals(name))
						return parameters[i + 1];
				return null;
			}

			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		return ((JLabel) applet.getContentPane().getComponent(0)).getText();
	}
}
