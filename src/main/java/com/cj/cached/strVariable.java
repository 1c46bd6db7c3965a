/*
 * Declares, for a tag with an id attribute, a new String scripting variable of that name, visible
 * after the tag ends; without id, no variable is declared.
 */
package com.cj.cached;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * TEI for declare variables to be get from/put in context<br>
 */
public class strVariable extends TagExtraInfo {
    public VariableInfo[] getVariableInfo(TagData data) {
        String varName = data.getAttributeString("id");
        if (varName == null)
            return null;
        VariableInfo vi[] = new VariableInfo[1];
        // AT_END fits ContentTag, which stores the page attribute only in doEndTag.
        vi[0] =
            new VariableInfo(varName, "java.lang.String", true,
                VariableInfo.AT_END);
        return vi;
    }
}
