package com.cj.cached;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** JSP tag, forcing reset (clearing) output in web page.<br>
 * Attributes:<br>
 * <code>cond</code> denotes type of reset<br>
 *                   if set to true, that reset is proceed (default)<br>
 */
public class ResetTag extends BodyTagSupport implements CachedInterface {

    private boolean cond = true;

    /** setter for cond  */
    public void setCond(boolean cond) {
        this.cond = cond;
    }
    /** getter for cond  */
    public boolean getCond() {
        return cond;
    }

    /** Implementation jsp.tagext.Tag */
    public int doStartTag() {
        return EVAL_BODY_BUFFERED;
    }

    /** Implementation jsp.tagext.IterationTag */
    public int doAfterBody() throws JspException {
        BodyContent body = getBodyContent();
        if(body != null) body.clearBody();
        return SKIP_BODY;
    }

    /** Implementation jsp.tagext.Tag */
    public int doEndTag() throws JspException {
        CachedResponseWrapper
            responseWrapper = (CachedResponseWrapper) pageContext.
                    getAttribute("cchdfltrcj2005", PageContext.REQUEST_SCOPE);
        // With cond false, or without the filter's wrapper in the request, the tag does nothing.
        if(responseWrapper != null && cond) {
            // Any failure here is swallowed and the page continues.
            try {
                // Without this flush, text still pending in the JspWriter would reach the buffer
                // after the reset and survive it.
                pageContext.getOut().flush(); //push pending page output into the buffer
                responseWrapper.reset(); //clearing buffered
            } catch(Exception e) {
            }
        }
        return EVAL_PAGE;
    }
    /** Implementation jsp.tagext.Tag */
    public void release() {
        dropData();
    }

    /** release unnecessary data  */
    private void dropData() {
        // This restores the default once the container releases the handler.
        cond = true;
    }

} // ResetTag
