/*
 * Applet that shows one line of text: a go or no-go message chosen by whether the client's
 * java.version matches the regular expression in the "version" parameter, or "Unknown" when that
 * check cannot run.
 */
package com.lf.commons.applet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class JavaCheck extends JApplet {

	private JLabel label;

	public void init() {
		try {
			// The label is built on the event dispatch thread, and invokeAndWait makes init block
			// until the label exists and has its text.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					setBackground(Color.WHITE);
					// Set the layout
					setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
					label = new JLabel();
					label.setForeground(Color.BLACK);
					label.setBackground(Color.WHITE);
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
					// Align Text to the top
					label.setVerticalAlignment(SwingConstants.TOP);
					add(label);
					// Stays "Unknown" if the check throws, for example when the "version"
					// parameter is missing (null regex) or is not a valid regular expression.
					String status = "Unknown";
					String gomsg = "Good";
					String nogomsg = "Not suitable";
					try {
						String required = getParameter("version");
						// Get the Java version
						String current = System.getProperty("java.version");
						String msg = getParameter("gomsg");
						if (msg != null)
							gomsg = msg;
						msg = getParameter("nogomsg");
						if (msg != null)
							nogomsg = msg;
						// Match test: the first match is removed, so the result is empty only if
						// that match covers the whole string; regex "1\.6.*" on "1.6.0_20" leaves
						// "" and gives gomsg, while regex "1\.6" leaves ".0_20" and gives nogomsg.
						if (current.replaceFirst(required, "").length() == 0)
							status = gomsg;
						else
							status = nogomsg;
					} catch (Exception e) {
					}
					label.setText(status);
				}
			});
		} catch (Exception e) {
		}
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public String getAppletInfo() {
		return "Checks the Java version on the client and prints the status for a desired version.";
	}

	/**
	 * Each row lists the parameter name, its type and a description, matching the three names read
	 * in init.
	 */
	public String[][] getParameterInfo() {
		String[][] info = { { "version", "regex", "Regular expression to check Java version (required)" },
				{ "gomsg", "string", "Terms for output like \"Good\" (optional)" },
				{ "nogomsg", "string", "Terms for output like \"Please install Java 1.6\" (optional)" } };
		return info;
	}
}
