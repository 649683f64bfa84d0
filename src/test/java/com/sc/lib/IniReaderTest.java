/*
 * Checks that IniReader.lstSecKey reads lines ending in CRLF and in LF alike from one stream,
 * storing each value under its section name and key joined by a dot.
 */
package com.sc.lib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

public class IniReaderTest {

    @Test
    public void readsEachLineOfAFileWithMixedLineEndings() {
        Hashtable<String, String> data = new Hashtable<>();
        IniReader.lstSecKey(new ByteArrayInputStream("[cam]\r\nname=Door\nport=80\n".getBytes(StandardCharsets.UTF_8)), data);
        assertEquals("Door", data.get("cam.name"));
        assertEquals("80", data.get("cam.port"));
    }
}
