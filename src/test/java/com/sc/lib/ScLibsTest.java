/*
 * Checks ScLibs.strReplace and ScLibs.getStrN on edge inputs.
 */
package com.sc.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScLibsTest {

    @Test(timeout = 5000)
    public void replacementContainingTheKeyIsNotReplacedAgain() {
        assertEquals("a--b--c", ScLibs.strReplace("a-b-c", "-", "--"));
    }

    @Test
    public void roundsValuesThatFloatPrintsWithAnExponent() {
        // Float.toString gives 1.0E-4 and 1.2345678E7 for these two values, yet both results must
        // come back as plain digits.
        assertEquals("0.0001", ScLibs.getStrN(0.0001f, 4));
        assertEquals("12345678.0", ScLibs.getStrN(12345678f, 1));
    }
}
