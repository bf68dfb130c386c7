// A plain stand-in for a browser's Java plug-in, the host that starts an applet from an
// <applet> tag. Not part of the library; run it with the JDK's single-file launcher:
// java -cp target/commons-1.6.1.jar stubs/AppletHost.java <applet class> [name=value ...]

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {

	private final Map<String, String> parameters = new HashMap<>();
	private boolean active;

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		// The tag's parameters, as name=value
		for (int i = 1; i < args.length; i++) {
			int split = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, split), args[i].substring(split + 1));
		}
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		JFrame frame = new JFrame(args[0]);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		host.active = true;
		frame.setSize(400, 100);
		frame.setVisible(true);
		// As a viewer's Info shows them
		System.out.println(applet.getAppletInfo());
		for (String[] row : applet.getParameterInfo())
			System.out.println(String.join("\t", row));
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public boolean isActive() {
		return active;
	}

	// No page: the applet is started from the command line.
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
}
