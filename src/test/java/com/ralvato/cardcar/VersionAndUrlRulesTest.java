/*
 * Pins two helpers in plain JUnit without Robolectric. AppUtils.compareVersion returns 1, -1 or 0
 * by comparing dot-separated parts as numbers. UrlParser.parse turns a URL's query into UrlParams.
 */
package com.ralvato.cardcar;

import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.UrlParams;
import com.ralvato.cardcar.util.UrlParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules app updates and page links rest on: version comparison and query parsing (plain JVM, no Android). */
public class VersionAndUrlRulesTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertEquals(1, AppUtils.compareVersion("1.1.0", "1.0.0"));
        assertEquals(-1, AppUtils.compareVersion("1.0.0", "1.1.0"));
        // "1.10.0" is newer because its second part, 10, is greater than 9 as a number, although
        // "1" sorts before "9" as text.
        assertEquals(1, AppUtils.compareVersion("1.10.0", "1.9.9"));
        // A missing trailing part compares equal to 0, so "1.0" equals "1.0.0", while an extra
        // part of 1 makes the longer version newer.
        assertEquals(0, AppUtils.compareVersion("1.0", "1.0.0"));
        assertEquals(1, AppUtils.compareVersion("1.0.0.1", "1.0.0"));
    }

    @Test
    public void queryParsedDecodedWithoutFragment() {
        // Of the six query items, the valueless flag is dropped, giving a size of 5. d splits only
        // at its first '=', both %20 and '+' decode to a space, and the fragment after '#' is not
        // parsed.
        UrlParams params = UrlParser.parse("http://h5.example/p.html?a=1&b=x%20y&c=%E5%9C%88&flag&d=e=f&q=a+b#tab=2");
        assertEquals("1", params.getParam("a"));
        assertEquals("x y", params.getParam("b"));
        assertEquals("圈", params.getParam("c"));
        assertEquals("e=f", params.getParam("d"));
        assertEquals("a b", params.getParam("q"));
        assertNull(params.getParam("flag"));
        assertNull(params.getParam("tab"));
        assertEquals(5, params.size());
        assertTrue(UrlParser.parse("http://h5.example/p.html").isEmpty());
        // A null URL gives an empty result instead of throwing.
        assertTrue(UrlParser.parse(null).isEmpty());
    }
}
