package com.calrotec.avr32usbcpc.gui;

import com.calrotec.avr32usbcpc.ControlPanel;
import com.calrotec.avr32usbcpc.TargetIO;
import com.calrotec.avr32usbcpc.TargetIOException;
import com.calrotec.avr32usbcpc.gui.chain.AcceleroUpdate;
import com.calrotec.avr32usbcpc.gui.chain.AlarmLedUpdate;
import com.calrotec.avr32usbcpc.gui.chain.ButtonUpdate;
import com.calrotec.avr32usbcpc.gui.chain.CheckBoxUpdate;
import com.calrotec.avr32usbcpc.gui.chain.JoystickUpdate;
import com.calrotec.avr32usbcpc.gui.chain.ProgressbarUpdate;
import com.calrotec.avr32usbcpc.gui.chain.PushButtonUpdate;
import com.calrotec.avr32usbcpc.gui.chain.TextFieldUpdate;
import com.calrotec.avr32usbcpc.gui.chain.UpdateRequest;
import com.calrotec.avr32usbcpc.gui.chain.WidgetUpdateHandler;
import com.calrotec.avr32usbcpc.xml.Widget;
import com.calrotec.util.AboutBox;
import com.calrotec.util.SpringUtilities;
import com.calrotec.util.UtilException;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The GUI class that acts as graphical view for the application. The GUI is built from the data in the active target description file.
 */
public class Gui extends JFrame {

    /** Tab change update command */
    public static final String SELECT_NEW_TAB = "tab_changed_";
    
    /** SerialUID for the class. */
    private static final long serialVersionUID = 1L;

    /** Controller (control panel) */
    private ControlPanel controlPanel;
  
    /** Main content pane. */
    private JPanel jContentPane = null;
    
    /** The status message. */
    private JLabel jLabelStatus = null;
    
    /** Menu bar. */
    private JMenuBar jJMenuBar = null;
    
    /** File menu. */
    private JMenu jMenuFile = null;
    
    /** Exit menu item. */
    private JMenuItem jMenuItemExit = null;
    
    /** Select Target menu item. */
    private JMenuItem jMenuItemSelectTarget = null;
    
    /** List of available targets */
    private String[] targets;
    
    /** The main tabbed pane. */
    private JTabbedPane jTabbedPane = null;
    
    /** Tab count for the main tabbed pane.*/
    private int tabCount = 0;
    
    /** Image of an LED that is off. */
    private String offImgPath = "/images/grey-led.png";
    
    /** List of panels for the tabs. */
    private ArrayList<JPanel> panels = null;    
    
    /** List of widgets. */
    private ArrayList<ArrayList<JComponent>> components;
    
    /** Current panel. */
    private JPanel currentPanel = null;
    
    /** Timeout message count. */
    private int timeOutMssgCount = 0;    
    
    /** Help menu. */
    private JMenu jMenuHelp = null;
    
    /** About menu item. */
    private JMenuItem jMenuItemAbout = null;
    
    /** Handler for updating the GUI. */
    private List<WidgetUpdateHandler> widgetUpdateHandlers;
    
    
    /**
     * Gui constructor. 
     * @param controlPanel The control panel.
     */
    public Gui(ControlPanel controlPanel) {
        super();   
        this.controlPanel = controlPanel;
        initialize();
    }

    /**
     * This method initializes this Gui
     */
	private void initialize() {
		// The frame is fixed at 850 by 550: minimum, maximum and preferred size all match, so
		// layouts never get a different size to work with.
		int W = 850;
		int H = 550;		
		this.setSize(W, H);
		
		this.setMinimumSize(new Dimension(W, H));
        this.setMaximumSize(new Dimension(W, H));
        this.setPreferredSize(new Dimension(W, H));
		
		this.setJMenuBar(getJJMenuBar());		
		this.setContentPane(getJContentPane());
		this.setTitle(ManifestGetAttribute("Title", ControlPanel.EXE_NAME));
		panels = new ArrayList<JPanel>();
		widgetUpdateHandlers = new ArrayList<WidgetUpdateHandler>();
		components = new ArrayList<ArrayList<JComponent>>();
		// Code for centering GUI at start-up
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        // Clamping to the screen keeps the centring offsets from going negative. On a 1280 by 1024
        // screen the frame is placed at (215, 237).
        if (frameSize.height > screenSize.height) {
                frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
                frameSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        this.setVisible(true);
		
		// Closing the window does not exit by itself; the control panel decides how the
		// application ends.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				controlPanel.exitApplication();
			}		
		});		
		this.createGuiUpdateFlow();		
	}
	
	/**
	 * Chain of responsibility update handling.
	 */
    private void createGuiUpdateFlow() {
        widgetUpdateHandlers.add(new ButtonUpdate());
        widgetUpdateHandlers.add(new CheckBoxUpdate());
        widgetUpdateHandlers.add(new JoystickUpdate());
        widgetUpdateHandlers.add(new ProgressbarUpdate());
        widgetUpdateHandlers.add(new AlarmLedUpdate());
        widgetUpdateHandlers.add(new PushButtonUpdate());
        widgetUpdateHandlers.add(new AcceleroUpdate());
        widgetUpdateHandlers.add(new TextFieldUpdate());
       
        // Each handler is linked to the one after it, in the order added, and the last gets no
        // successor. Requests always enter at index 0, so reordering the adds above changes which
        // handler sees a request first.
        for (int i = 0; i < widgetUpdateHandlers.size()-1; i++) {
            widgetUpdateHandlers.get(i).setNextHandler(widgetUpdateHandlers.get(i+1));
        }
    }
   
	
    /**
     * This method initializes the menu bar.
     */
    private JMenuBar getJJMenuBar() {
        // The menu getters build their item once and then return the cached instance. On failure
        // they show a dialog and return whatever was built so far, which may be null.
        if (jJMenuBar == null) {
            try {
                jJMenuBar = new JMenuBar();
                jJMenuBar.add(getJMenuFile());
                jJMenuBar.add(getJMenuHelp());
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jJMenuBar;
    }

    /**
     * Creates the file menu.
     * @return The file menu.
     */
    private JMenu getJMenuFile() {
        if (jMenuFile == null) {
            try {
                jMenuFile = new JMenu();
                jMenuFile.setText("File");
                jMenuFile.add(getJMenuItemSelectTarget());
                jMenuFile.addSeparator();
                jMenuFile.add(getJMenuItemExit());
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jMenuFile;
    }   
    
    /**
     * Creates the exit menu item in the file menu.
     * @return The exit item.
     */
    private JMenuItem getJMenuItemExit() {
        if (jMenuItemExit == null) {
            try {
                jMenuItemExit = new JMenuItem();
                jMenuItemExit.setText("Exit");
                jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        controlPanel.exitApplication();
                    }
                });
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jMenuItemExit;
    }  
    
   
    /**
     * This method initializes select target menu item.
     * @return The select target item in the file menu.
     */
    private JMenuItem getJMenuItemSelectTarget() {
        if (jMenuItemSelectTarget == null) {
            try {
                jMenuItemSelectTarget = new JMenuItem();
                jMenuItemSelectTarget.setText("Select Target...");
                jMenuItemSelectTarget.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        new SelectTargetAction().actionPerformed(e);
                    }
                });
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jMenuItemSelectTarget;
    }          
    
    /**
     * Filters file names based on the specified suffix.
     */
    class Filter implements FilenameFilter {
        protected String pattern;

        /**
         * Sets the filter.
         * @param suffix The suffix used to filter the file names.
         */
        public Filter(String suffix) {
            pattern = suffix;
        }

        /* (non-Javadoc)
         * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
         */
        public boolean accept(File dir, String name) {
            // The match is case-insensitive and needs no dot, so both "Board.XML" and "fooxml"
            // pass a filter of "xml".
            return (name.toLowerCase().endsWith(pattern.toLowerCase()));
        }
    } 
    
    /**
     * Select target action. 
     */
    class SelectTargetAction extends AbstractAction {
        /** Serial UID. */
        private static final long serialVersionUID = 1L;

        /**
         * Creates the action.
         */
        public SelectTargetAction() {
            super("select_target");            
        }                
       
		/*
		 *  (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
		    // Both this check and the listing below resolve the same folder, next to the working
		    // directory, since a relative path is resolved against "user.dir".
		    File targetPropsFolderPath = new File(System.getProperty("user.dir") + File.separator + ".." + File.separator + "TargetDescriptionFiles");
		    if (!targetPropsFolderPath.exists()) {			        
		        String mssg = targetPropsFolderPath.getAbsolutePath() + " not found.";
		        JOptionPane.showMessageDialog(null, mssg, "Error Message", JOptionPane.ERROR_MESSAGE);
		        return;
		    }
		    File xmlDir = new File(".." + File.separator + "TargetDescriptionFiles");
            // At least one description file is expected, because the first entry is passed as the
            // preselected choice.
            targets = removeXmlSuffixFromList(xmlDir.list(new Filter(".xml")));
            String target = (String)JOptionPane.showInputDialog(null, 
                                                                "Select a target", 
                                                                "Target Selection", 
                                                                JOptionPane.QUESTION_MESSAGE, 
                                                                null, 
                                                                targets, 
                                                                targets[0]);
            // A null target means the dialog was cancelled, and the current widgets are left as
            // they are.
            if (target != null) {
                try {
                    // Widgets are discarded before the new target is initialised, so the parser
                    // rebuilds its tabs on an empty pane.
                    discardWidgets();                                        
                    controlPanel.initializeTarget(target);                    
                } catch (TargetIOException e) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), "Error Message", JOptionPane.ERROR_MESSAGE);
                }                                
            }                                   
		}
		
		/**
		 * Removes the .xml suffix from the array list.
		 * @param xmlFiles List of target description file names.
		 * @return New list with the .xml suffix removed.
		 */
		private String[] removeXmlSuffixFromList(String[] xmlFiles) {
		    for (int i = 0; i < xmlFiles.length; i++) {
		        // Truncates at the first ".xml" in any case, in place on the given array; for
		        // example, "board.xml" becomes "board".
		        xmlFiles[i] = xmlFiles[i].substring(0, xmlFiles[i].toLowerCase().indexOf(".xml"));
		    }
		    return xmlFiles;
		}
    }   
    
    /**
     * This method initializes the content area.
     * @return The main content pane.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {				
            jLabelStatus = new JLabel();
            // A width of 65535 lets the status label stretch across the full width of the vertical
            // BoxLayout, with its height fixed at 20.
            jLabelStatus.setPreferredSize(new Dimension(65535, 20));
            jLabelStatus.setMaximumSize(new Dimension(65535, 20));
            jLabelStatus.setMinimumSize(new Dimension(65535, 20));
            jLabelStatus.setHorizontalAlignment(SwingConstants.LEFT);
            jLabelStatus.setHorizontalTextPosition(SwingConstants.LEFT);
            jLabelStatus.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
            jLabelStatus.setIconTextGap(0);
            jLabelStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		    jContentPane = new JPanel();
            // The field is assigned above before this call, so getJContentPane() returns that same
            // panel here instead of building another.
            jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            jContentPane.add(getJTabbedPane(), null);
            jContentPane.add(jLabelStatus, null);
            jLabelStatus.setLabelFor(getJContentPane());
        }
        return jContentPane;
    }

    /**
     * This method initializes the main tabbed pane.
     * @return The main tabbed pane.
     */
    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            try {
                jTabbedPane = new JTabbedPane();
                jTabbedPane.setPreferredSize(new Dimension(580, 300));
                jTabbedPane.setName("");                
                jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
                    public void stateChanged(javax.swing.event.ChangeEvent e) {                       
                        clearStatusMessage();
						int tab = jTabbedPane.getSelectedIndex();																								
						// The control panel receives the tab index appended to the prefix; for
						// example, "tab_changed_2" when the third tab is selected.
						controlPanel.update(SELECT_NEW_TAB + tab );                      
                    }
                });
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jTabbedPane;
    }
    
    /**
     * Creates the help menu.
     * @return The help menu.
     */
    private JMenu getJMenuHelp() {
        if (jMenuHelp == null) {
           try {
                jMenuHelp = new JMenu();
                jMenuHelp.setText("Help");
                jMenuHelp.add(getJMenuItemAbout());
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jMenuHelp;
    }   
    
    /**
     * Creates the about menu item in the help menu.
     * @return The about item.
     */
    private JMenuItem getJMenuItemAbout() {
        if (jMenuItemAbout == null) {
            try {
                jMenuItemAbout = new JMenuItem();
                jMenuItemAbout.setText("About Control Panel");
                jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {                                                
                        new AboutAction().actionPerformed(e);
                    }
                });
            } catch (Throwable e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
            }
        }
        return jMenuItemAbout;
    }  
    
    /**
     * Shows the title, version and build of the <b>Control Panel</b> and the versions of the shared libraries.
     */
    class AboutAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent event) {
            try {                
                File currDir = new File(System.getProperty("user.dir"));
                String[] dlls = currDir.list(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        String fext = null;
            			// The library extension depends on the OS: ".dll" when the OS name starts
            			// with "Windows", ".so" otherwise. The match is case-sensitive.
            			String os = System.getProperties().getProperty("os.name");            			
            			if (os.startsWith("Windows")) {
            				fext = ".dll";
            			} else {
            				fext = ".so";
            			}
                        return name.endsWith(fext);
                    }
                });                
                
                int max = dlls.length;
                // The first four lines are fixed and each library gets one more. A library without
                // the marker leaves its slot null.
                String[] message = new String[max + 4];
                message[0] = ManifestGetAttribute("Title", ControlPanel.EXE_NAME);                
                message[1] = "Version: " + ManifestGetAttribute("Version", ControlPanel.EXE_NAME);                
                message[2] = "Build: " + ManifestGetAttribute("Build", ControlPanel.EXE_NAME);                                
                message[3] = "Copyright (c) 2006";
                for (int i = 4; i < max + 4; i++) {                	 
                    StringBuilder version = getVersion(dlls[i-4]);                    
                    if (version != null) {
                        message[i] =  dlls[i-4] + "  " + version.toString(); 
                        
                    }                
                }                
                new AboutBox("About " + message[0] , message, "www.vendor.example/products/").showAboutBox();
            } catch (IOException e) {
                new UtilException(e, null);
            }
        }
        
        /**
         * To obtain the version of a shared library the "CALROTEC_DLL" pattern is searched for in the binary file.
         * @param fileName The library name.
         * @return The version of the shared library.
         * @throws IOException
         */
        private StringBuilder getVersion(String fileName) throws IOException {
        	boolean versionFound = false;
        	DataInputStream in = new DataInputStream(new FileInputStream(fileName));
        	// The whole library file is read into memory before it is scanned.
        	byte[] data = new byte[(int)(new File(fileName).length())];
        	in.readFully(data);
        	in.close();                	
        	int i;                	
        	StringBuilder version = new StringBuilder();
        	for (i = 0; i + 8 < data.length; i++) {
        		// Looks for the nine bytes "CALROTEC_DLL"; the scan stops at the first occurrence.
        		if (data[i] == 'A' && data[i + 1] == 'T' && data[i + 2] == 'M' && data[i + 3] == 'E'
        			&& data[i + 4] == 'L' && data[i + 5] == '_' && data[i + 6] == 'D' && data[i +  7] == 'L'
        			&& data[i + 8] == 'L') {
        			versionFound = true;
        			break;
        		}
        	}
        	if (versionFound) {
        		i = i + 10; //version starts 10 bytes after the start of "CALROTEC_DLL"                        		
        		// The version is every byte up to the next space or the end of the file. For a
        		// marker at offset 100, reading starts at 110.
        		while (i < data.length && data[i] != ' ') {
        			version.append((char)data[i]);
        			i++;
        		}            		
        		return version;
        	} else {
        		return null;
        	}               
        }
    }
    
    
    /**
     * Discards the widgets when a new target has been selected.
     */
    public void discardWidgets() {
    	getJTabbedPane().removeAll();
    	// Tabs, panels and component lists are kept index-parallel, so all of them are reset
    	// together.
    	tabCount = 0;
    	panels.clear();
    	this.components.clear();  
    }

    
    
    /**
     * Used by the target description parser for creating and adding new tabs to the main tabbed pane.
     */
    public void addTab(String tabText) {       
    	// Each tab holds a scroll pane whose view is a vertical BoxLayout panel. addWidget reaches
    	// that panel again through the viewport.
    	JPanel tabPanel = new JPanel();
    	tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.PAGE_AXIS));
    	JScrollPane scroll = new JScrollPane(tabPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        getJTabbedPane().addTab(tabText, scroll);
        this.panels.add(tabPanel);
        // Every tab gets its own component list at the same index as the tab, which getWidgets
        // relies on.
        components.add(new ArrayList<JComponent>());
        tabCount++;

    }    
    
    /**
     * Adds a new widget.
     * @param widget The new widget.
     */
    public void addWidget(Widget widget) {    	
        // Widgets always go to the most recently added tab, so addTab must come before any
        // addWidget.
        JScrollPane scroll = (JScrollPane)getJTabbedPane().getComponentAt(tabCount-1);
    	JPanel p = (JPanel)scroll.getViewport().getView();    	
    	// A "JPanel" entry starts a new SpringLayout group and makes it current. Later widgets go
    	// into that group until the next "JPanel", so any other widget type needs a group started
    	// first on the tab. Unrecognised types are ignored.
    	if (widget.getType().equalsIgnoreCase("JPanel")) {    		
    		p.add(addPanel(widget));    		 		  		   		
    	} else if (widget.getType().equalsIgnoreCase("JProgressBar")) {    	    		
    		currentPanel.add(addProgressBar(widget));
    	} else if (widget.getType().equalsIgnoreCase("JTextField")) {
    		currentPanel.add(addTextField(widget)); 
    	} else if (widget.getType().equalsIgnoreCase("JButton")) {       		
    		currentPanel.add(addButton(widget));
    	} else if (widget.getType().equalsIgnoreCase("JToggleButton")) {
    		currentPanel.add(addPushButton(widget));   
    	} else if (widget.getType().equalsIgnoreCase("JCheckBox")) {
    		currentPanel.add(addCheckBox(widget));     	
    	} else if (widget.getType().equalsIgnoreCase("JSeparator")) {    		
    		// Separators go straight onto the tab panel between groups, not into the current
    		// group.
    		addSeparator();    		
    	} else if (widget.getType().equalsIgnoreCase("JLabel")) {
    	    // A JLabel named with the "acc" prefix is shown as an accelerometer readout; any other
    	    // JLabel is a plain text label.
    	    if (widget.getName() != null && widget.getName().startsWith("acc")) {    	
    	        currentPanel.add(addAccel(widget));
    	    } else {
    	        currentPanel.add(addLabel(widget));    	
    	    }
    	} else if (widget.getType().equalsIgnoreCase("LED")) {
    		currentPanel.add(addLed(widget));    		
    	} else if (widget.getType().equalsIgnoreCase("JOYSTICK")) {
    		currentPanel.add(addJoyStick(widget));    		
    	} else if (widget.getType().equalsIgnoreCase("FILLER")) {
    		// A filler entry expands to getNumber() rigid areas, each getSize() wide and 20 high.
    		JComponent[] fillers = addFillers(widget);
    		for (int i = 0; i < fillers.length; i++) {
    			currentPanel.add(fillers[i]);
    		}    		
    	}
    }
    
    /**
     * Spring layout.
     * @param rows Rows.
     * @param cols Columns.
     */
    public void doPanelLayout(int rows, int cols) {    	
    	// The grid is laid out only when a group exists and both dimensions are positive;
    	// otherwise the call does nothing.
    	if (currentPanel != null && rows > 0 && cols > 0) {
    		SpringUtilities.makeCompactGrid(currentPanel, rows, cols, 5, 10, 5, 10);
    		currentPanel.updateUI();
    	}
    }
    
    /**
     * Send a command to be sent to the target.
     * @param cmd The command.
     */
    public void executeCommand(String cmd) {    	
        controlPanel.executeCommand(cmd);
        // After each command the current tab is reselected so its change listener fires again.
        // When the first tab is already selected, neither call changes the selection.
        forceTabbedPaneUpdate();
    }
    
    /**
     * Gets the components of the current panel. 
     * @return The components of the currently active tab.
     */
    public ArrayList<JComponent> getWidgets() {    	
        // Returns the component list of the selected tab, or null when there are no tabs or none
        // is selected.
        if (tabCount > 0) {            
            int tab = getJTabbedPane().getSelectedIndex();
            if (tab >= 0) {            	
                return components.get(tab);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Compares the parameter tabText with currents tabs text.
     * @param tabText The tab text compared to current selected tab's text.
     * @return <b>true</b> if the tabs match, <b>false</b> otherwise.
     */
    public boolean isDisplayingTab(String tabText) {
    	// Requires a selected tab: an index of -1 is passed straight to getTitleAt.
    	int idx = getJTabbedPane().getSelectedIndex();
    	return getJTabbedPane().getTitleAt(idx).equals(tabText); 
    }
    
    /**
     * Forces tab change events by selecting the first tab and then reselecting the current one.
     */
    public void forceTabbedPaneUpdate() {
    	int idx = getJTabbedPane().getSelectedIndex();    	
    	getJTabbedPane().setSelectedIndex(0);
    	getJTabbedPane().setSelectedIndex(idx);    	
    }        
    
    /**
     * Clears status message.
     */
    public void clearStatusMessage() {
        // The empty message does not start with "timeout", so clearing the status also resets the
        // timeout count.
        displayStatusMessage("", 1);
    }
    
    /**
     * Displays a message in the status bar.
     * @param mssg The message to display.
     * @param mssgType The message type (0 for an error, any other value for a normal message).
     */
    public void displayStatusMessage(String mssg, int mssgType) {
        if (mssg == null) {
            return;
        }
        // Consecutive timeout messages get one dot per repeat: the first shows "timeout.", the
        // fourth "timeout....". The fifth resets the count to 0 and shows "Timeout error." with no
        // dots. Any other message resets the count.
        if (mssg.toLowerCase().startsWith("timeout")) {
            timeOutMssgCount++;
            if (timeOutMssgCount > 4) {
                timeOutMssgCount = 0;
                mssg = "Timeout error.";
            }
            for (int i = 0; i < timeOutMssgCount; i++) {
                mssg += ".";
            }
           
        } else {
            timeOutMssgCount = 0;
        }
               
        this.jLabelStatus.setText("");
        // Type 0 is shown in red and every other type in black.
        if (mssgType == 0) {            
            this.jLabelStatus.setForeground(Color.RED);           
        } else {
            this.jLabelStatus.setForeground(Color.BLACK);            
        }
        this.jLabelStatus.setText(" " + mssg); 
    }
    
    /**
     * Updates the widgets after a widget has been modified.
     * @param widget The modified widget.
     * @param cmd The command used to update the widget.
     */
    public void updateWidgets(JComponent widget, String cmd) {
        // Only "get" commands that match the selected tab reach the target; everything else is
        // dropped silently.
        if (passCommandFilter(cmd)) {
        try {                                                        
            controlPanel.getTargetIO().write(cmd);                                    
            // The reply is read up to a newline and handed, together with the widget, to the head
            // of the handler chain.
            UpdateRequest request = new UpdateRequest(widget, controlPanel.getTargetIO().read(TargetIO.END_OF_REPLY));                                  
            widgetUpdateHandlers.get(0).update(request);            
            } catch (TargetIOException e) {
                // A target I/O error is shown in red, and the control panel is told with
                // "target_error".
                displayStatusMessage(e.getMessage(), 0);
                controlPanel.update(TargetIO.TARGET_ERROR);
            }
        }
    }
    
    /**
     * Creates and adds a JButton.
     */
    private JComponent addButton(Widget widget) {
        String name = widget.getName();
        String text = widget.getText();
        String tip = widget.getToolTip();
        String listener = widget.getListener();
        String get = widget.getGetCmd();
        String set = widget.getSetCmd();
        JButton button = new JButton(text);
        if (tip != null) {
            button.setToolTipText(tip);
        }
        // A listener given as the text "null" means no listener is registered.
        if (!listener.equals("null")) {        
            registerListener(button, listener);
        }
        // When both are present, the get command takes precedence over the set command as the
        // action command.
        if (get != null) {
            button.setActionCommand(get);
        } else if (set != null) {
            button.setActionCommand(set);
        }
        button.setName(name);
        components.get(tabCount-1).add(button);
        return button;
    }
    
    /**
     * Registers listeners to the widgets.
     * @param widget The widget.
     * @param listener The listener.
     */
    private void registerListener(JComponent widget, String listener) {        
        try {
            ActionListener actionListener = null;
            // The listener class is loaded by name and must have a public constructor taking a
            // Gui. It is attached only to buttons, radio buttons, check boxes and combo boxes. A
            // failure is shown in a dialog and the widget is still added.
            Class<?>[] types = {Gui.class};
            Constructor<?> cons = Class.forName(listener).getConstructor(types);
            actionListener = (ActionListener) cons.newInstance(this);
            if (widget instanceof JButton) {
                ((JButton)widget).addActionListener(actionListener);
            } else if (widget instanceof JRadioButton) {
                ((JRadioButton)widget).addActionListener(actionListener);
            } else if (widget instanceof JCheckBox) {
                ((JCheckBox)widget).addActionListener(actionListener);
            } else if (widget instanceof JComboBox) {
                ((JComboBox)widget).addActionListener(actionListener);
            }            
        } catch (SecurityException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (NoSuchMethodException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (InstantiationException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (IllegalAccessException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        } catch (InvocationTargetException e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Listener Registration Error", JOptionPane.ERROR_MESSAGE);
        }   
    }
    
    /**
     * Creates and adds a JCheckBox.
     */
    private JComponent addCheckBox(Widget widget) {        
        
        String name = widget.getName();
        String text = widget.getText();
        String tip = widget.getToolTip();
        String listener = widget.getListener();
        String command = widget.getSetCmd();      
        JCheckBox checkbox = new JCheckBox(text);
        if (tip != null) {
            checkbox.setToolTipText(tip);
        }
        if (listener != null) {
            registerListener(checkbox, listener);
        }              
        if (command != null) {
            checkbox.setActionCommand(command);
        }
        checkbox.setName(name);
        components.get(tabCount-1).add(checkbox);
        return checkbox;
    }
    
    /**
     * Creates and adds a JLabel (push button).
     */
    private JComponent addPushButton(Widget widget) {
        String name = widget.getName();        
        String tip = widget.getToolTip();
        // The image is loaded from the class path, so the resource must be packaged with the
        // application.
        URL url = getClass().getResource(PushButtonUpdate.BUTT_R);
        ImageIcon img = new ImageIcon(url);
        JLabel button = new JLabel(img);
        if (tip != null) {
            button.setToolTipText(tip);
        }
        button.setName(name);        
        components.get(tabCount-1).add(button);
        return button;
    }   
    
    /**
     * Creates and adds a JLabel (joystick).
     */
    private JComponent addJoyStick(Widget widget) {
        
        String name = widget.getName();        
        String tip = widget.getToolTip();
        URL url = getClass().getResource(JoystickUpdate.JS_RELEASE);
        ImageIcon img = new ImageIcon(url);
        JLabel joystick = new JLabel(img);
        if (tip != null) {
            joystick.setToolTipText(tip);
        }
        if (name != null) {
            joystick.setName(name);
        }
        components.get(tabCount-1).add(joystick);
        return joystick;
    }
    
    /**
     * Creates and adds a JLabel (accelerometer value).
     */
    private JComponent addAccel(Widget widget) {
    	JLabel label = null;
        Font labelFont = null;   
        String name = widget.getName();
        label = new JLabel(name, JLabel.LEFT);
        label.setName(name);
        if (widget.isBold()) {
            // A font size of 0 means the 12-point default.
            if (widget.getFontSize() == 0) {            
                labelFont = new Font("Monospaced", Font.BOLD, 12);
            } else {
                labelFont = new Font("Monospaced", Font.BOLD, widget.getFontSize());
            }
        } else {
            if (widget.getFontSize() == 0) {            
                labelFont = new Font("Monospaced", Font.PLAIN, 12);
            } else {
                labelFont = new Font("Monospaced", Font.PLAIN, widget.getFontSize());
            }
        }
        label.setFont(labelFont);
        // The size sets the label width; the height stays at 20.
        if (widget.getSize() != 0) {
            label.setPreferredSize(new Dimension(widget.getSize(), 20));
            label.setMinimumSize(new Dimension(widget.getSize(), 20));
        }
        components.get(tabCount-1).add(label);
        return label;    	
    }
    
    /**
     * Creates and adds a JLabel.
     */
    private JComponent addLabel(Widget widget) {        
        JLabel label = null;
        Font labelFont = null;        
        label = new JLabel(widget.getText(), JLabel.LEFT);            
        if (widget.isBold()) {
            if (widget.getFontSize() == 0) {            
                labelFont = new Font("Monospaced", Font.BOLD, 12);
            } else {
                labelFont = new Font("Monospaced", Font.BOLD, widget.getFontSize());
            }
        } else {
            if (widget.getFontSize() == 0) {            
                labelFont = new Font("Monospaced", Font.PLAIN, 12);
            } else {
                labelFont = new Font("Monospaced", Font.PLAIN, widget.getFontSize());
            }
        }
        label.setFont(labelFont);
        if (widget.getSize() > 0) {
            label.setPreferredSize(new Dimension(widget.getSize(), 20));
            label.setMinimumSize(new Dimension(widget.getSize(), 20));
        }
        components.get(tabCount-1).add(label);
        return label;        
    }
    
    /**
     * Creates and adds a JSeparator.
     */
    private void addSeparator() {
        // Separators are not added to the tab's component list, so update handlers never see them.
        panels.get(tabCount-1).add(new JSeparator(javax.swing.SwingConstants.HORIZONTAL));
    }
    
    /**
     * Creates (rigid) horizontal fillers.
     * @return Array of rigid areas.
     */
    private JComponent[] addFillers(Widget widget) {
        int nSize = widget.getSize();         
    	int nFillers = widget.getNumber();   
        JComponent[] fillers = new JComponent[nFillers];
        for (int i = 0; i < nFillers; i++) {
        	fillers[i] = (JComponent)Box.createRigidArea(new Dimension(nSize, 20));
        	components.get(tabCount-1).add(fillers[i]);
        }
        return fillers;
    }        
    
    /**
     * Creates and adds a JLabel (LED).
     */
    private JComponent addLed(Widget widget) {
        // Every LED starts showing the off image.
        URL url = getClass().getResource(offImgPath);
        ImageIcon img = new ImageIcon(url);
        JLabel led = new JLabel(img);
        led.setName(widget.getName());
        if (widget.getToolTip() != null) {
            led.setToolTipText(widget.getToolTip());
        }
        components.get(tabCount-1).add(led);
        return led; 
    }
    
    /**
     * Creates and adds a JProgressBar.
     */
    private JComponent addProgressBar(Widget widget) {    	
        // These UIManager defaults are process-wide and are set before construction, so this bar
        // and every bar created later pick them up.
        UIManager.put("ProgressBar.selectionBackground", Color.BLACK);
        UIManager.put("ProgressBar.selectionForeground", Color.BLACK);        
        String name = widget.getName();
	    String tip = widget.getToolTip();
        JProgressBar wdgt = new JProgressBar();
        if (tip != null) {
            wdgt.setToolTipText(tip);
        }
        wdgt.setName(name);
        // The value range is chosen by name prefix: "temp" covers -25 to 125, while "light" and
        // "pot" cover 0 to 100. Other names keep the JProgressBar defaults. The name must be
        // non-null here.
        if (name.startsWith("temp")) {
        	wdgt.setMinimum(-25);
        	wdgt.setMaximum(125);
        } else if (name.startsWith("light")) {
        	wdgt.setMinimum(0);
        	wdgt.setMaximum(100);
        } else if (name.startsWith("pot")) {
        	wdgt.setMinimum(0);
        	wdgt.setMaximum(100);
        }
        wdgt.setStringPainted(true);
        wdgt.setValue(-30);//So that "0" or whatever triggers a change in the progress bar.
        wdgt.setString("");        
        components.get(tabCount-1).add(wdgt);
        return wdgt;
    }       
    
    /**
     * Creates a JPanel and makes it the current panel.
     */
    private JComponent addPanel(Widget widget) {
    	// Children of this SpringLayout panel are positioned only once doPanelLayout is called for
    	// it.
    	JPanel wdgt = new JPanel(new SpringLayout());
    	currentPanel = wdgt;
    	return wdgt;
    }
    
    /**
     * Creates and adds a JTextField.
     */
    private JComponent addTextField(Widget widget) {    	
    	JTextField wdgt = new JTextField();
    	wdgt.setMaximumSize(new Dimension(800, 20));    	
    	wdgt.setName(widget.getName());        
    	String tip = widget.getToolTip();
        if (tip != null) {
            wdgt.setToolTipText(tip);
        }
        // The description's size sets the field width, with the height fixed at 20.
        int nSize = widget.getSize();
        wdgt.setSize(new Dimension(nSize, 20));
        wdgt.setPreferredSize(new Dimension(nSize, 20));
        wdgt.setMaximumSize(new Dimension(nSize, 20));
        components.get(tabCount-1).add(wdgt);
        return wdgt;
    }
    
    /**
     * Determines if a command can be sent to the target.
     * @param cmd The command.
     * @return <b>true</b> if the command can be sent, <b>false</b> otherwise.
     */
    private boolean passCommandFilter(String cmd) {
        // Titles are compared in lower case. Sensor values need a tab titled exactly "sensors" and
        // actuator values one titled "actuators". Sensor configuration needs a title containing
        // both "sensor" and "config", as in "Sensor Config". A tab must be selected, since the
        // title is read before cmd is checked.
        int idx = getJTabbedPane().getSelectedIndex();
        String tabTitle = getJTabbedPane().getTitleAt(idx).toLowerCase();        
        if (cmd == null) {
            return false;
        }
        if (cmd.startsWith("get_sensor_value")) {
            if (tabTitle.equals("sensors")) {
                return true;
            } else {
                return false;
            }
        } else if (cmd.startsWith("get_sensor_config")) {
            if ((tabTitle.indexOf("sensor") != -1) && (tabTitle.indexOf("config") != -1)) {
                return true;
            } else {
                return false;
            }
        } else if (cmd.startsWith("get_actuator_value")) {
            if (tabTitle.equals("actuators")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }                
    } 
    
    /**
     * Looks up a manifest attribute in the jar file on the class path whose path ends with the given name.
     * @param attributeName The attribute name.
     * @param jarFileName The end of the jar file path.
     * @return The attribute value, or an empty string if not found.
     */
    private String ManifestGetAttribute(String attributeName, String jarFileName) {
		// Only class path entries whose path ends with the given name are opened. Running from
		// anything else, such as a classes folder, yields "" and an empty title.
		String classpath = System.getProperty("java.class.path");
		String pathsep = System.getProperty("path.separator"); 
		StringTokenizer t = new StringTokenizer(classpath, pathsep, false);
		while ( t.hasMoreTokens() ) {			  			   
			String path = t.nextToken();				
			if (path.endsWith(jarFileName)) {
				try {
					JarFile jf = new JarFile(path);
					Manifest m = jf.getManifest();
					jf.close();
					// Only the per-entry sections of the manifest are searched, not its main
					// attributes. The first matching name wins and the comparison is
					// case-sensitive.
					Set<String> theKeys = m.getEntries().keySet();
					for (Iterator<String> it = theKeys.iterator(); it.hasNext(); ) {
						String entryName = it.next();
						Attributes attrs = m.getEntries().get(entryName);
						for (Iterator it2 = attrs.keySet().iterator(); it2.hasNext(); ) {
							Attributes.Name attrName = (Attributes.Name) it2.next();
							if (attrName.toString().contentEquals(attributeName)) {
								return attrs.getValue(attrName);								
							}								
						}
					}
				} catch (IOException e) {
					// An unreadable jar is reported in a dialog and the search moves on to the
					// next class path entry.
					JOptionPane.showMessageDialog(null, e.getMessage(), "GUI Error", JOptionPane.OK_OPTION);
				}
			}
		}			
		return "";
	}    
}
