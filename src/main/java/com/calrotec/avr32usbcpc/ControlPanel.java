/*
 * Wires the application together: main sets up Swing and an uncaught-exception window, then runs
 * the controller on the event thread, which restores the last target name from user preferences
 * and, when its XML description file exists, parses it. The controller observes both the parser
 * and the target scanner, so every notification arrives in update as a string signal. Description
 * signals build tabs, layout and widgets and fill vid, pid and the polling period, while scanner
 * signals refresh widgets or stop polling. executeCommand and the widget refresh both reach the
 * target through the shared TargetIO.
 */
package com.calrotec.avr32usbcpc;

import com.calrotec.avr32usbcpc.gui.Gui;
import com.calrotec.avr32usbcpc.xml.Widget;
import com.calrotec.avr32usbcpc.xml.XmlParser;
import com.calrotec.util.Observer;
import com.calrotec.util.StackWindow;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This is the Controler class for the Pc Control panel application.
 * 
 */
public class ControlPanel implements Observer, Runnable
{
	public static final String EXE_NAME = "Avr32UC3BControlPanelPcDemo.exe";
	private static final String TARGET_NAME_PREF = "last_used_target";

	/**
	 * Set by parseCmdLine before the controller runs; initializePreferences reads it to decide
	 * whether to clear stored preferences.
	 */
	private static boolean resetPreferences = false; // if true, preferences are
														// reseted from command
														// line

	private TargetIO targetIO; // Modele Layer
	private Preferences prefs; // Preferences
	private Logger logger = null;
	private XmlParser xmlParser = null;
	private Gui gui = null; // Interface
	private TargetScanner targetScanner = null;
	/**
	 * Components of the shown tab, taken from the Gui on end-of-tab, tab-selection and done
	 * signals; updateVisibleWidgets walks this list.
	 */
	private ArrayList<JComponent> visibleWidgets = null;

	// Xml File properties
	private boolean doUpdate;
	/**
	 * doUpdate asks updateGui for one refresh on tabs that are not refreshed on every poll; vid,
	 * pid and the polling period are filled from the description by setupTarget after initialize
	 * resets them.
	 */
	private int vid;
	private int pid;
	private int targetPollingPeriodms;
	private String targetName;

	/**
	 * Sends one command and waits for a newline-ended reply; the reply text is not used here, but
	 * read still shows a dialog if it contains Error. A failure is shown in the status bar and
	 * routed through update as a target error, which stops the scanner.
	 */
	public void executeCommand(String cmd)
	{
		try
		{
			targetIO.write(cmd);
			targetIO.read(TargetIO.END_OF_REPLY);
		}
		catch (TargetIOException e)
		{
			gui.displayStatusMessage(e.getMessage(), 0);
			update(TargetIO.TARGET_ERROR);
		}
	}

	public TargetIO getTargetIO()
	{
		return targetIO;
	}

	/**
	 * Order matters: selectTarget parses the description first, and setupTarget, reached through
	 * update on the target signal, is the only code here that fills vid, pid and the polling
	 * period used below to build the TargetIO and the scanner.
	 */
	public void initializeTarget(String targetName) throws TargetIOException
	{
		selectTarget(targetName);
		String targetType = xmlParser.getTarget().getType();
		targetIO = TargetIOFactory.getTargetIO(targetType, vid, pid);
		targetScanner = TargetScanner.getTargetScanner(targetIO,
				targetPollingPeriodms);
		targetScanner.registerObserver(this);
	}

	/**
	 * This program Main entry point.
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args)
	{
		final String errorTitle = "Control Panel Error";

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			String title = "ControlPanel - Exception Stack";
			// From here on, an uncaught exception on any thread is shown in this window.
			Thread.UncaughtExceptionHandler handler = new StackWindow(title, 400, 200);
			// Handle uncaught exception in exception handling.
			Thread.setDefaultUncaughtExceptionHandler(handler);

			// Must run before the controller starts so that -reset is seen by
			// initializePreferences.
			parseCmdLine(args);
			Runnable app = new ControlPanel();
			// Runs the controller's run method on the Swing event thread and waits for it; a
			// failure there, or in the look-and-feel setup above, ends in an error dialog.
			SwingUtilities.invokeAndWait(app);
		}
		catch (ClassNotFoundException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (InstantiationException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (IllegalAccessException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (UnsupportedLookAndFeelException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (InterruptedException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (InvocationTargetException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Single entry point for both the parser's and the scanner's signals. Exact signals are tested
	 * with equals, while tab, target, layout and end-of-tab signals are tested with startsWith. A
	 * tab signal carries its title after the mark, which is stripped before addTab.
	 */
	public void update(String signal)
	{
		if (signal.equals(TargetScanner.TARGET_PRESENT))
		{
			updateGui();
		}
		else if (signal.equals(TargetScanner.NO_TARGET_FOUND))
		{
			getGui().displayStatusMessage("No target found.", 0);
		}
		else if (signal.equals(TargetIO.TARGET_ERROR))
		{
			stopScanner();
		}
		else if (signal.startsWith(XmlTag.TARGET_MARK.value()))
		{
			setupTarget();
		}
		else if (signal.startsWith(XmlTag.TAB_MARK.value()))
		{
			getGui().addTab(signal.substring(XmlTag.TAB_MARK.value().length()));
		}
		else if (signal.startsWith(XmlTag.ENDTAB_MARK.value()))
		{
			visibleWidgets = getGui().getWidgets();
			// The end of a tab, or a new tab selection, asks for one widget refresh on the next
			// present signal.
			doUpdate = true;
		}
		else if (signal.startsWith(XmlTag.LAYOUT_MARK.value()))
		{
			setupLayout();
		}
		else if (signal.equals(XmlTag.WIDGET_MARK.value()))
		{
			getGui().addWidget(xmlParser.getWidget());
		}
		else if (signal.startsWith(Gui.SELECT_NEW_TAB))
		{
			visibleWidgets = getGui().getWidgets();
			doUpdate = true;
		}
		else if (signal.equals(XmlTag.DONE_MARK.value()))
		{
			visibleWidgets = getGui().getWidgets();
		}
	}

	/**
	 * Terminates application.
	 */
	public void exitApplication()
	{
		// nicely terminate connector thread
		try
		{
			// The scanner exists only after initializeTarget, which also set targetIO, so both are
			// stopped together; the exit code is 0, or -1 if closing the target throws.
			if (targetScanner != null)
			{
				targetScanner.cancel();
				targetIO.close();
			}

			System.exit(0);
		}
		catch (TargetIOException e)
		{
			System.exit(-1);
		}
	}

	/**
	 * Initializes the application and displays the Gui. <br>
	 * <li>Preferences configuration.</li> <li>Logger init.</li> <li>Selecting
	 * Connector.</li> <li>MicroParser instanciation and parsing.</li>
	 */
	public void run()
	{
		final String errorTitle = "Control Panel Error";

		try
		{
			initialize();
		}
		catch (TargetIOException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
		catch (BackingStoreException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), errorTitle,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Any argument equal to -reset, in any letter case, sets the flag; the scan stops at the first
	 * match.
	 */
	private static void parseCmdLine(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-reset"))
			{
				resetPreferences = true;
				break;
			}
		}
	}

	private void stopScanner()
	{
		// Cancelling ends the polling, so no more present signals trigger refreshes until a target
		// is initialized again.
		targetScanner.cancel();
		final String mssg = "No reply from targetName.";
		JOptionPane.showMessageDialog(null, mssg, "Target Error",
				JOptionPane.ERROR_MESSAGE);
	}

	private void setupLayout()
	{
		getGui().doPanelLayout(xmlParser.getLayout().getRows(),
				xmlParser.getLayout().getCols());
	}

	private void setupTarget()
	{
		vid = xmlParser.getTarget().getVid();
		pid = xmlParser.getTarget().getPid();

		// A poll of 0 means the poll was not given: for example, poll 250 gives 250 ms, while poll
		// 0 gives 1000 ms.
		if (xmlParser.getTarget().getPoll() != 0)
		{
			targetPollingPeriodms = xmlParser.getTarget().getPoll();
		}
		else
		{
			targetPollingPeriodms = 1000;
		}
	}

	private void updateGui()
	{
		getGui().clearStatusMessage();

		try
		{
			// Runs on each present signal and reopens the connection with the description's ids;
			// an open failure is only shown in the status bar, and the refresh below still runs.
			targetIO.open(vid, pid);
		}
		catch (TargetIOException e)
		{
			getGui().displayStatusMessage(e.getMessage(), 0);
		}

		// Sensors and Graphic tabs refresh on every poll; other tabs refresh once after doUpdate
		// is set, then wait for the next end-of-tab or tab change.
		if (getGui().isDisplayingTab("Sensors")
				|| getGui().isDisplayingTab("Graphic"))
		{
			updateVisibleWidgets();
		}
		else
		{
			if (doUpdate)
			{
				updateVisibleWidgets();
				doUpdate = false;
			}
		}
	}

	/**
	 * Matches each named visible component to the description widgets with the same name and
	 * passes their get command to the Gui; isScanning is checked for each component, so nothing is
	 * sent once the scanner has stopped.
	 */
	private void updateVisibleWidgets()
	{
		String cmd = null;
		// updateGui the current displayed panels
		Set<Widget> widgets = xmlParser.getWidgets();

		for (JComponent w : visibleWidgets)
		{
			if ((w.getName() != null) && targetScanner.isScanning())
			{
				for (Widget wdgt : widgets)
				{
					if ((wdgt.getName() != null)
							&& wdgt.getName().equals(w.getName()))
					{
						cmd = wdgt.getGetCmd();
						if (cmd != null)
						{
							getGui().updateWidgets(w, cmd);
						}
					}
				}
			}
		}
	}

	private void initialize() throws TargetIOException,
			BackingStoreException
	{
		// Zero ids make the factory choose the id-less TargetIO unless the description supplies
		// them.
		vid = 0;
		pid = 0;
		doUpdate = true;
		initializePreferences();
		logger = getLogger();
		// start gui
		gui = getGui();

		// get last used targetName
		if ((targetName != null) && isTargetSupported(targetName))
		{
			initializeTarget(targetName);
		}
		else
		{
			// With no stored name or no matching description file, the user is only prompted, and
			// no target, scanner or TargetIO is built.
			JOptionPane.showMessageDialog(getGui(),
					"Please select a targetName : File > Select Target",
					"Information", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void initializePreferences() throws BackingStoreException
	{
		// initialize preferences
		prefs = Preferences.userNodeForPackage(ControlPanel.class);

		// if command line argument used, clear preferences
		if (resetPreferences)
		{
			// Clearing also removes the stored target name, so the user is asked to choose a
			// target again.
			prefs.clear();
		}
		// get last used target name
		targetName = prefs.get(TARGET_NAME_PREF, null);
	}

	private boolean isTargetSupported(String targetName)
	{
		// Checks <user.dir>/../TargetDescriptionFiles/<name>.xml; selectTarget opens the same file
		// through a relative path.
		File targetFile = new File(System.getProperty("user.dir")
				+ File.separator + ".." + File.separator
				+ "TargetDescriptionFiles" + File.separator
				+ targetName + ".xml");
		return targetFile.exists();
	}

	private Gui getGui()
	{
		if (gui == null)
		{
			gui = new Gui(this);
		}

		return gui;
	}

	/**
	 * Instanciante XmlParser with the XmlFile name
	 * 
	 * @return xmlParser
	 */
	private XmlParser getXmlParser(String xmlFilePathName)
	{
		// Each call builds a parser of its own for the file it names, with an empty widget set.
		return new XmlParser(new File(xmlFilePathName));
	}

	/**
	 * Instanciates logger for the com.calrotec.avr32usbcpc package.
	 * 
	 * @return logger
	 */
	private Logger getLogger()
	{
		// Configured once; later calls return the same logger without touching its handlers.
		if (logger == null)
		{
			logger = Logger.getLogger("com.calrotec.avr32usbcpc");
			setLogLevel(logger, Level.FINEST);
		}

		return logger;
	}

	private void selectTarget(String targetName)
	{
		// save target name in preferences
		prefs.put(TARGET_NAME_PREF, targetName);
		// get XmlParser & parse target xml description
		xmlParser = getXmlParser(".." + File.separator
				+ "TargetDescriptionFiles" + File.separator + targetName
				+ ".xml");
		// Registering before parse() puts update in place while the description is parsed; the
		// name was stored as the last used target just above.
		xmlParser.registerObserver(this);
		xmlParser.parse();
	}

	private void setLogLevel(Logger logger, Level lev)
	{
		// Parent handlers are turned off and old handlers removed, so each record is printed once
		// by the single console handler. That handler passes all levels, so the logger level of
		// FINEST decides what gets logged.
		logger.setUseParentHandlers(false);
		// remove all registered Handlers
		Handler[] h = logger.getHandlers();
		for (int i = 0; i < h.length; i++)
		{
			logger.removeHandler(h[i]);
		}

		Handler console = new ConsoleHandler();
		console.setLevel(Level.ALL);
		logger.addHandler(console);
		logger.setLevel(lev);
	}
}
