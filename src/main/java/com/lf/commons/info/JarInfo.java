/*
 * Finds the JAR this class was loaded from by rewriting the URL of its own properties resource
 * into the manifest URL and the JAR's file path, then shows a Swing window, or prints to standard
 * output when headless. The constructor always builds the components through initComponents first;
 * showWindow then fills them with the notice, the manifest text from loadEntry, the sorted entry
 * list from searchFilesInZIP and the service names under META-INF/services. manifestURL is state
 * shared by showWindow, printInfo and valueChanged; valueChanged turns it into a service file's
 * URL when a service is selected.
 */
package com.lf.commons.info;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Zeigt das Manifest, die Dateien und die Services der JAR-Datei an, aus der diese Klasse geladen wurde.</p>
 **/

public class JarInfo implements ListSelectionListener {

	/**
	 * Path inside the JAR; the constructor swaps it in for the resource path to form manifestURL.
	 */
	private String manifestResource = "META-INF/MANIFEST.MF";

	private String iconFrame = "resource/cubes_16.png";
	private String iconNotice = "resource/information_48.png";

	/**
	 * Set once in the constructor and left null if locating the JAR fails, in which case each
	 * loadEntry call on it returns null.
	 */
	private URL manifestURL;

	private JPanel pnlMain;
	private JLabel lblCopyright;
	private JButton btnClose;
	private JTabbedPane tabbedPane;
	private JEditorPane epNotice;
	private JTextArea taManifest;
	private JTextArea taFiles;
	private JPanel tabServices;
	private JSplitPane splitPaneServices;
	private JList listServices;
	private JTextArea textAreaProviders;
	private JLabel lblFileName;

	public JarInfo() {
		initComponents();

		// In a GUI builder only the components are needed, so locating the JAR and opening windows
		// are skipped.
		if ( Beans.isDesignTime() )
			return;

		String jarFile = null;
		try {
			// Lade eigenen Standort
			String clazz = JarInfo.class.getName();
			// Name of the class's own resource, "JarInfo.properties", which must sit beside the
			// class for getResource to find it.
			String dummy = clazz.substring(clazz.lastIndexOf('.') + 1) + ".properties";
			String target = JarInfo.class.getResource(dummy).toString();
			String packg = JarInfo.class.getPackage().getName();
			packg = packg.replaceAll("([\\.])", "/");
			// Example: "jar:file:/opt/app/lib.jar!/com/lf/commons/info/JarInfo.properties" becomes
			// "jar:file:/opt/app/lib.jar!/META-INF/MANIFEST.MF".
			this.manifestURL = new URL(target.replaceFirst("(" + packg + '/' + dummy + ")", this.manifestResource));
			// Stripping "!/" and the resource path leaves "jar:file:/opt/app/lib.jar" for the same
			// example.
			jarFile = target.replaceFirst("([\\!]/" + packg + '/' + dummy + ")", "");
			// A class loaded from a directory yields a "file:" URL without the "jar:" prefix, and
			// the program then exits at once.
			if ( !jarFile.startsWith("jar:file:") ) {
				System.exit(0);
			}
			else {
				jarFile = jarFile.replaceFirst("(^jar:file:)", "");
				// URI decodes escapes such as "%20"; File gives the platform's separator form.
				jarFile = new File(new URI(jarFile).getPath()).toString();
			}
		}
		catch (Exception ignore) {
		}
		// Any exception above leaves jarFile null or partial; both branches still run, and the
		// entry list then comes back empty.
		if ( !GraphicsEnvironment.isHeadless() )
			showWindow(jarFile);
		else {
			printInfo(jarFile);
			// Without this exit the headless run would end only when no other threads remain.
			System.exit(0);
		}
	}

	private void showWindow(String jarFile) {
		ResourceBundle bundle = ResourceBundle.getBundle(JarInfo.class.getName());
		JFrame frame = new JFrame();
		frame.setContentPane(pnlMain);
		// Closing the window ends the process, as the Close button does.
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		String clazz = this.getClass().getName();
		frame.setTitle(clazz.substring(clazz.lastIndexOf('.') + 1));
		frame.setIconImage(new ImageIcon(this.getClass().getResource(this.iconFrame)).getImage());
		this.btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				System.exit(0);
			}
		});

		// Notice
		URL target = getClass().getResource(iconNotice);
		String msg = bundle.getString("JarInfo.notice");

		// The notice tab shows the icon and the localized notice text side by side in an HTML
		// table.
		StringBuffer builder = new StringBuffer(100);
		builder.append("<html><br>");
		builder.append("<table>");
		builder.append("<tr>");
		builder.append("<td>&nbsp;&nbsp;<img src='" + target + "'></td>");
		builder.append("<td>&nbsp;&nbsp;</td>");
		builder.append("<td>" + msg + "</td>");
		builder.append("</tr>");
		builder.append("</table>");
		builder.append("</html>");
		this.epNotice.setText(builder.toString());

		lblFileName.setText("<html><font size='4'><i>" + jarFile + "</i></font></html>");

		String copyright = "JarInfo &copy; 2005-2009 Example Software. All rights reserved.";
		this.lblCopyright.setText("<html><i><font size='2'>" + copyright + "</font></i></html>");

		// Zeige MANIFEST.MF
		String manifest = loadEntry(this.manifestURL);
		if ( manifest != null )
			taManifest.setText(manifest);

		// Services
		Vector services = new Vector(0);

		// Zeige die Inhalte der Jar-Datei
		Vector entries = searchFilesInZIP(jarFile);
		int size = entries.size();
		if ( size > 0 ) {
			Vector sorter = new Vector(0);
			for ( int i = 0; i < size; i++ ) {
				ZipEntry next = (ZipEntry) entries.elementAt(i);
				sorter.addElement(next.getName());
				// "META-INF/services/" is 18 characters, so substring(18) is the service name;
				// only plain files directly in that folder count, so
				// "META-INF/services/java.sql.Driver" adds "java.sql.Driver" while subfolders and
				// the folder entry are skipped.
				if ( next.getName().startsWith("META-INF/services/") && !next.isDirectory() && next.getName().substring(18).indexOf('/') == -1 ) {
					services.addElement(next.getName().substring(18));
				}
			}
			// Names are sorted as strings, so the files tab lists paths alphabetically.
			Collections.sort(sorter);
			builder = new StringBuffer(0);
			for ( int i = 0; i < size; i++ ) {
				builder.append(sorter.elementAt(i));
				builder.append('\n');
			}
			taFiles.setText(builder.toString());
			entries.removeAllElements();
			sorter.removeAllElements();
		}

		size = services.size();
		// With no service files the services tab is removed and no listener is registered, so
		// valueChanged never fires.
		if ( size == 0 )
			//No services
			tabbedPane.remove(tabServices);
		else {
			//Show list of services
			listServices.setListData(services);
			listServices.addListSelectionListener(this);
		}

		tabbedPane.setSelectedIndex(0);

		// Display the window.
		frame.pack();

		Toolkit toolkit = frame.getToolkit();
		Dimension dims = toolkit.getScreenSize();
		int defaultWidth = 580;
		int defaultHeight = 420;
		// Centers the window, 10 pixels above center: on a 1920×1080 screen x = (1920 − 580) / 2 =
		// 670 and y = (1080 − 420) / 2 − 10 = 320.
		int defaultX = (int) ((dims.width - defaultWidth) / 2d);
		int defaultY = (int) ((dims.height - defaultHeight) / 2d) - 10;
		frame.setSize(defaultWidth, defaultHeight);
		frame.setLocation(defaultX, defaultY);
		// Gives the service list the top 130 pixels of the vertical split, with the provider text
		// below it.
		this.splitPaneServices.setDividerLocation(130);
		frame.setVisible(true);
	}

	/**
	 * Headless output: the JAR path, the localized notice and, if it loads, the manifest,
	 * separated by blank lines.
	 */
	private void printInfo(String jarFile) {
		ResourceBundle bundle = ResourceBundle.getBundle(JarInfo.class.getName());
		System.out.println("");
		System.out.println(jarFile);
		System.out.println("");
		System.out.println(bundle.getString("JarInfo.notice"));
		System.out.println("");
		// Show MANIFEST.MF
		String manifest = loadEntry(this.manifestURL);
		if ( manifest != null )
			System.out.println(manifest);
	}

	/**
	 * Reads the whole entry as ISO-8859-1 text line by line and joins the lines with the platform
	 * line separator, so the result also ends with one; any failure, including a null URL, returns
	 * null.
	 */
	private static String loadEntry(URL target) {
		try {
			URLConnection connect = target.openConnection();
			connect.connect();
			String newline = System.getProperty("line.separator");
			StringBuffer buffer = new StringBuffer(0);
			InputStreamReader isreader = new InputStreamReader(target.openStream(), "ISO-8859-1");
			LineNumberReader reader = new LineNumberReader(isreader);
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
				buffer.append(newline);
			}
			reader.close();
			return buffer.toString();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Suche alle Einträge in einer ZIP-Datei, also auch in JAR.
	 * 
	 * @param zipfile
	 *           ZIP-Datei mit Pfadangabe
	 * @return a Vector\<ZipEntry\>
	 */
	private static Vector searchFilesInZIP(String zipfile) {
		// Stays empty when the path is null or is not a readable ZIP, since the exception is
		// swallowed.
		Vector result = new Vector(0);
		// try-with-resources closes the archive; the ZipEntry objects returned are used afterwards
		// only for their names and directory flags.
		try (ZipFile zip = new ZipFile(zipfile)) {
			Enumeration enumeration = zip.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) enumeration.nextElement();
				result.addElement(entry);
			}
			Collections.sort(result);
		}
		catch (Exception e) {
		}
		return result;
	}

	/**
	 * All work happens in the constructor; the process then runs until the window closes or, when
	 * headless, exits after printing.
	 */
	public static void main(String[] args) {
		new JarInfo();
	}

	private void initComponents() {

		ResourceBundle bundle = ResourceBundle.getBundle("com.lf.commons.info.JarInfo");

		this.pnlMain = new JPanel();
		final JPanel panel1 = new JPanel();
		final JPanel panel2 = new JPanel();
		final JPanel panel3 = new JPanel();
		this.lblCopyright = new JLabel();
		final JPanel panel4 = new JPanel();
		this.btnClose = new JButton();
		this.tabbedPane = new JTabbedPane();
		final JPanel tabNotice = new JPanel();
		final JScrollPane scrNotice = new JScrollPane();
		this.epNotice = new JEditorPane();
		final JPanel tabManifest = new JPanel();
		final JScrollPane scrManifest = new JScrollPane();
		this.taManifest = new JTextArea();
		final JPanel tabFiles = new JPanel();
		final JScrollPane scrFiles = new JScrollPane();
		this.taFiles = new JTextArea();
		this.tabServices = new JPanel();
		this.splitPaneServices = new JSplitPane();
		final JScrollPane scrollPane1 = new JScrollPane();
		this.listServices = new JList();
		final JScrollPane scrollPane2 = new JScrollPane();
		this.textAreaProviders = new JTextArea();
		final JPanel panel5 = new JPanel();
		this.lblFileName = new JLabel();

		pnlMain.setName("pnlMain");
		pnlMain.setLayout(new BorderLayout(5, 5));

		panel1.setName("panel1");
		panel1.setLayout(new BorderLayout());

		panel2.setName("panel2");
		panel2.setLayout(new BorderLayout());

		panel3.setName("panel3");
		panel3.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

		lblCopyright.setText("Copyright");
		lblCopyright.setVerticalAlignment(SwingConstants.TOP);
		lblCopyright.setName("lblCopyright");
		panel3.add(lblCopyright);

		panel2.add(panel3, BorderLayout.WEST);

		panel4.setName("panel4");
		panel4.setLayout(new FlowLayout());

		btnClose.setText(bundle.getString("JarInfo.btnClose.text"));
		btnClose.setVerticalAlignment(SwingConstants.TOP);
		btnClose.setName("btnClose");
		panel4.add(btnClose);

		panel2.add(panel4, BorderLayout.EAST);

		panel1.add(panel2, BorderLayout.CENTER);

		pnlMain.add(panel1, BorderLayout.SOUTH);

		tabbedPane.setBorder(new EmptyBorder(0, 5, 0, 5));
		tabbedPane.setName("tabbedPane");

		tabNotice.setName("tabNotice");
		tabNotice.setLayout(new BorderLayout());

		scrNotice.setName("scrNotice");

		epNotice.setEnabled(true);
		epNotice.setContentType("text/html");
		epNotice.setEditable(false);
		epNotice.setName("epNotice");
		scrNotice.setViewportView(epNotice);

		tabNotice.add(scrNotice, BorderLayout.CENTER);

		tabbedPane.addTab(bundle.getString("JarInfo.tabNotice.title"), tabNotice);

		tabManifest.setName("tabManifest");
		tabManifest.setLayout(new BorderLayout());

		scrManifest.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrManifest.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrManifest.setName("scrManifest");

		taManifest.setEditable(false);
		taManifest.setName("taManifest");
		scrManifest.setViewportView(taManifest);

		tabManifest.add(scrManifest, BorderLayout.CENTER);

		tabbedPane.addTab(bundle.getString("JarInfo.tabManifest.title"), tabManifest);

		tabFiles.setName("tabFiles");
		tabFiles.setLayout(new BorderLayout());

		scrFiles.setName("scrFiles");

		taFiles.setEditable(false);
		taFiles.setName("taFiles");
		scrFiles.setViewportView(taFiles);

		tabFiles.add(scrFiles, BorderLayout.CENTER);

		tabbedPane.addTab(bundle.getString("JarInfo.tabFiles.title"), tabFiles);

		tabServices.setName("tabServices");
		tabServices.setLayout(new BorderLayout());

		splitPaneServices.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPaneServices.setName("splitPaneServices");

		scrollPane1.setName("scrollPane1");

		// Single selection lets valueChanged show the providers of exactly one service.
		listServices.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listServices.setName("listServices");
		scrollPane1.setViewportView(listServices);

		splitPaneServices.setTopComponent(scrollPane1);

		scrollPane2.setName("scrollPane2");

		textAreaProviders.setEditable(false);
		textAreaProviders.setName("textAreaProviders");
		scrollPane2.setViewportView(textAreaProviders);

		splitPaneServices.setBottomComponent(scrollPane2);

		tabServices.add(splitPaneServices, BorderLayout.CENTER);

		tabbedPane.addTab(bundle.getString("JarInfo.tabServices.title"), tabServices);

		pnlMain.add(tabbedPane, BorderLayout.CENTER);

		panel5.setBorder(new EmptyBorder(10, 10, 5, 10));
		panel5.setName("panel5");
		panel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		// Design-time placeholder; showWindow replaces it with the located JAR path.
		lblFileName.setText("commons-1.6.1.jar");
		lblFileName.setName("lblFileName");
		panel5.add(lblFileName);

		pnlMain.add(panel5, BorderLayout.NORTH);

	}

	// -- JarInfo user code begin --

	/*
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Clearing first keeps old provider text from remaining when the selection is cleared or
		// the file fails to load.
		textAreaProviders.setText("");
		String name = (String) listServices.getSelectedValue();
		if ( name == null )
			return;
		try {
			// Example: "…lib.jar!/META-INF/MANIFEST.MF" becomes
			// "…lib.jar!/META-INF/services/java.sql.Driver"; quoteReplacement keeps a '$' or '\'
			// in the service name literal instead of being read as a group reference.
			URL target = new URL(manifestURL.toString().replaceFirst("(MANIFEST.MF$)", Matcher.quoteReplacement("services/" + name)));
			String contents = loadEntry(target);
			if ( contents != null )
				textAreaProviders.setText(contents);
		}
		catch (Exception exc) {
		}
	}

	// -- JarInfo user code end --

}
