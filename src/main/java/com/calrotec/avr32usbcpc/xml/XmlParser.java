/*
 * Reads a target description XML file with a validating SAX parser, builds a Target, a Layout and
 * a set of Widget objects from its elements, and tells registered observers about its progress
 * with marker strings. The constructor creates the parser and turns the file into a URL, and
 * parse() then streams the file through the SAX callbacks in this class. The start and end tag
 * callbacks share the transient widget and the elementValue buffer, which collects text until an
 * end tag uses it and clears it. Observers receive target, layout, tab, widget, end-of-tab and
 * done markers in document order, and can read the current target, layout or widget through the
 * getters when each one arrives. Parser and I/O exceptions are shown in Swing dialogs rather than
 * thrown to the caller.
 */
package com.calrotec.avr32usbcpc.xml;

import com.calrotec.avr32usbcpc.XmlTag;
import com.calrotec.util.Observer;
import com.calrotec.util.Subject;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Simple XML Parser.
 */
@SuppressWarnings("unused")
public class XmlParser extends DefaultHandler
        implements Subject {

    /** Widget list not repeated */
    private Set<Widget> widgets = null;
    /** logger */
    private Logger logger = null;
    /** Path to the XML file */
    private URL url = null;
    /** SAX XML parser */
    private SAXParser parser = null;
    /** Observers */
    private ArrayList<Observer> observers;
    /** Target */
    private Target target;
    /** StringBuilder collecting the tag content */
    private StringBuilder elementValue;
    /** Layout : row & col */
    private Layout layout;
    /** Transient Widget */
    private Widget widget;
    

    
    /**
     * Default constructor
     * @param xmlFilePath
     */
    public XmlParser(File xmlFilePath) {
         // A HashSet keeps only one of any widgets that compare equal and does not keep insertion
         // order.
         widgets = new HashSet<Widget>();
         elementValue  = new StringBuilder();
         observers = new ArrayList<Observer>();
         logger = Logger.getLogger("com.calrotec.avr32usbcpc");
         // The return value is ignored because getParser also stores the parser in the field that
         // parse() uses.
         getParser();  // Create new parser
         // The XML file must be given through an URL
         try {
           // If the conversion fails, a dialog is shown and url stays null.
           url =  xmlFilePath.toURI().toURL();
         }
         catch(MalformedURLException mFE) {
           JOptionPane.showMessageDialog(null, mFE.getMessage(), 
        		   "XML Parser Error", JOptionPane.ERROR_MESSAGE);
         }
    }
    
    /**
     * @return the target
     */
    public Target getTarget() {
        // startDocument creates a new Target for each parse, so this is null before the first
        // parse and holds the values read so far while a parse is running.
        return target;
    }

    /**
     * @return the widget
     */
    public Widget getWidget() {
        // This is the widget most recently started, so an observer told of a widget marker reads
        // it here before the next widget tag replaces it.
        return widget;
    }

    /**
     * @return the layout
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Parse XML file
     */
    public void parse() {
        try {
            // Each call opens a new stream, and this handler receives every callback; a parse or
            // I/O failure ends the parse with a dialog.
            parser.parse(url.openStream(), this);
        } 
        catch (SAXException sE){
            JOptionPane.showMessageDialog(null, sE.getMessage(), 
            		"XML Parser Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (IOException ioE) {
            JOptionPane.showMessageDialog(null, ioE.getMessage(), 
            		"XML Parser Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * SAX error handler
     * @param e the exception
     */
    @Override
    public void error(SAXParseException e) throws SAXException {
        // Recoverable errors, such as DTD validation failures, are shown but not rethrown, so
        // parsing goes on after each one.
        JOptionPane.showMessageDialog(null, e.getMessage(),
                "XML Parser Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * SAX XML start parsing
     */
    @Override
    public void startDocument() {
        // A new Target and Layout are made for each document, but the widgets set is never
        // cleared, so it accumulates across parses.
        target = new Target();
        layout = new Layout();
    }

    /**
     * SAX XML read tag starting
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes attrs) throws SAXException {
    	String  fontSize = null;
        // Tags are matched on qName, which the parser supplies whether or not namespace processing
        // is on.
        if (qName.equals("target")) {
            // Set the target type 
            target.setType(attrs.getValue("Type"));
        }
        else if (qName.equals("tab")) {
            defineTab(attrs);
        }
        else if (qName.equals("widget")) {
        	// Each widget tag replaces the transient widget, and the later type, text, number and
        	// similar tags fill in this object.
        	widget = new Widget();
            widget.setName(attrs.getValue("NAME"));
        }
        else if (qName.equals("text")) {
            // Any BOLD value, even an empty one, means bold; FONT_SIZE="12" gives 12, and a
            // missing FONT_SIZE gives 0.
            widget.setBold(attrs.getValue("BOLD") != null);
            fontSize = attrs.getValue("FONT_SIZE");
            if (fontSize != null) widget.setFontSize(Integer.parseInt(fontSize));
            else widget.setFontSize(0); 
        }
    }

    /**
     * Read tag content
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node into several calls, so the text is appended; the buffer is
        // cleared only at end tags, so it holds all the text since the previous end tag.
        elementValue.append(new String(ch, start, length));
    }

    /**
     * SAX XML read tag ending
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        try {
            // Each value is taken from the buffered text when its end tag is reached; vid and pid
            // accept hex with an x or 0x prefix, or decimal.
            if (qName.equals("vid")) {
            	// VID
                target.setVid(elementValue.toString());
            }
            else if (qName.equals("pid")) {
            	// PID
                target.setPid(elementValue.toString());
            }
            else if (qName.equals("poll")) {
            	// refresh GUI interval, in milliseconds
                target.setPoll(elementValue.toString());
            }
            else if (qName.equals("target")) {
            	//  Distribute target parameters
                defineTarget();
            }
            else if (qName.equals("row")) {
            	// number of row
                layout.setRows(Integer.parseInt(elementValue.toString()));
            }
            else if (qName.equals("col")) {
            	// number of column
                layout.setCols(Integer.parseInt(elementValue.toString()));
            }
            else if (qName.equals("layout")) {
            	// Distribute layout parameters
                defineLayout();
            }
            else if (qName.equals("type")) {
                // The type, text, number, size, get, set and listener values all go to the widget
                // opened by the latest widget tag.
                widget.setType(elementValue.toString());
            }
            else if (qName.equals("text")) {
                widget.setText(elementValue.toString());
            }
            else if (qName.equals("number")) {
                // Text that is not a decimal integer throws NumberFormatException out of this
                // callback, and the finally block still clears the buffer.
                widget.setNumber(Integer.parseInt(elementValue.toString()));
            }
            else if (qName.equals("size")) {
                widget.setSize(Integer.parseInt(elementValue.toString()));
            }
            else if (qName.equals("get")) {
                widget.setGetCmd(elementValue.toString());
            }
            else if (qName.equals("set")) {
                widget.setSetCmd(elementValue.toString());
            }
            else if (qName.equals("listener")) {
                widget.setListener(elementValue.toString());
            }
            else if (qName.equals("widget")) {
            	// Distribute new widget
            	widgets.add(widget);
                // The widget is added to the set before observers are told, so they can find it
                // through getWidget or getWidgets.
                notifyObservers(XmlTag.WIDGET_MARK.value());
            }
            else if (qName.equals("tab")) {
            	// A group (Tab) is a set of widget.
                notifyObservers(XmlTag.ENDTAB_MARK.value());
            }
        } 
        finally {
           	// This runs in finally so the buffer is empty for the next element even when a setter
           	// or parseInt throws.
           	elementValue.delete(0, elementValue.length());
        }
    }

    /**
     * SAX XML on document end
     */
    @Override
    public void endDocument() {
        // The done marker is sent once, after every element has been handled.
        notifyObservers(XmlTag.DONE_MARK.value());
    }

    /**
     * XML SAX resolved DTD
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Only the folder of systemId is used: for "a/b/x.dtd" the result is
        // "a/b/../TargetDescriptionFiles/target.dtd", whatever file name the document names.
        String dtdPath = new File(systemId).getParent()
        					+ File.separator + ".." + File.separator
                            + "TargetDescriptionFiles" + File.separator + "target.dtd";
        // Spaces are encoded as %20 because InputSource treats the string as a system identifier
        // URI.
        dtdPath = dtdPath.replaceAll(" ", "%20");
        return(new InputSource(dtdPath));
    }

    /**
     * Notifies listeners with a command
     */
    @Override
    public void notifyObservers(String cmd) {
        // Observers are called in registration order, and the command is logged once for each
        // observer.
        for (int i = 0; i < observers.size(); i++) {
            observers.get(i).update(cmd);
            logger.finest(cmd);
        }
    }

    @Override
    public void registerObserver(Observer o) {
        // Registering the same observer again has no effect, so it still receives each marker only
        // once.
        if (!observers.contains(o)) {
            observers.add(o);
        }
    }

    @Override
    public void removeObserver(Observer o) {
       // Only the first equal entry is removed, and an observer that is not registered is ignored.
       int i = observers.indexOf(o);
       if (i >= 0) {
            observers.remove(i);
       }
    }

    /**
     * Notifies that layout has been defined
     */
    private void defineLayout() {
        notifyObservers(XmlTag.LAYOUT_MARK.value());
    }

    /**
     * Notifies that tab is currently being defined
     * @param attrs values of the attributes
     */
    private void defineTab(Attributes attrs) {
    	// The tab's TEXT attribute follows the marker directly; if the attribute is missing, the
    	// word null is appended.
    	notifyObservers(XmlTag.TAB_MARK.value() + attrs.getValue("TEXT"));
    }

    /**
     * Notifies that target has been defined
     */
    private void defineTarget() {
        notifyObservers(XmlTag.TARGET_MARK.value());
    }

    /**
     * Create an XML parser
     * @return the parser
     */
    private SAXParser getParser() {
        // lazy initialization
        if (parser == null) {
  
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Validation needs the document's DTD, which is located through resolveEntity;
                // validation problems reach error() because this handler is passed to parse.
                factory.setValidating(true);
                parser = factory.newSAXParser();
                parser.getXMLReader().setEntityResolver(this);
            } catch (FactoryConfigurationError e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), 
                		"XML Parser Error", JOptionPane.ERROR_MESSAGE);
            } catch (SAXException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                		"XML Parser Error", JOptionPane.ERROR_MESSAGE);
            } catch (ParserConfigurationException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(),
                		"XML Parser Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        // This is null if the parser could not be created.
        return parser;
    }

    /**
     * @return the widgets
     */
    public Set<Widget> getWidgets() {
        // Callers get the field itself, so changes they make to it show up here.
        return widgets;
    }

}
