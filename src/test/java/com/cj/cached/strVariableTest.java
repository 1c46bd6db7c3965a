/*
 * These tests check which scripting variable strVariable declares from a tag's attributes: a
 * String named by id, declared and visible after the tag.
 */
package com.cj.cached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

import org.junit.Test;

/** The scripting variable that the content tag declares */
public class strVariableTest {

    @Test
    public void declaresStringNamedByIdAtEnd() {
        VariableInfo[] vars = new strVariable().getVariableInfo(
                new TagData(new Object[][] {{"id", "buffered"}}));
        assertEquals(1, vars.length);
        assertEquals("buffered", vars[0].getVarName());
        assertEquals("java.lang.String", vars[0].getClassName());
        assertTrue(vars[0].getDeclare());
        assertEquals(VariableInfo.AT_END, vars[0].getScope());

        // With no id attribute, null is expected rather than an empty array.
        assertNull(new strVariable().getVariableInfo(new TagData(new Object[0][])));
    }
}
