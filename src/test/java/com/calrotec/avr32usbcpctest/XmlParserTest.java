/*
 * Parses a fixed non-regression target file with this test registered as an observer, and checks
 * the total number of marker notifications it receives.
 */
package com.calrotec.avr32usbcpctest;

import com.calrotec.avr32usbcpc.xml.XmlParser;
import com.calrotec.util.Observer;

import java.io.File;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class XmlParserTest implements Observer {

    private static XmlParser xmlParser = null;
    private int xmlElementCounter = 0;
    
    
    @BeforeClass
    public static void setUp() throws Exception {
        // The parser is static and is created once for the whole class.
        xmlParser = new XmlParser(new File("TargetDescriptionFiles/non_regression_target.xml"));
    }
    
    @Before
    public void register() {
        // Registering before parse lets every marker be counted; registering again for a later
        // test would have no effect.
        xmlParser.registerObserver(this);
        xmlParser.parse();
    }

    @Override
    public void update(String cmd) {
        xmlElementCounter++;
    }
    
    @Test
    public void globalTest(){
        // The expected count is the total number of markers the file produces, so it changes
        // whenever its tabs, widgets or sections change.
        Assert.assertEquals(271, xmlElementCounter);
    }
}
