package com.cj.cached;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** JSP tag, forcing flush output in web page.<br>
 *  Doesn't have any additional attributes <br>
 */
public class FlushTag extends BodyTagSupport implements CachedInterface {

    /** Implementation jsp.tagext.Tag */
    public int doStartTag() {
        // The body is buffered and cleared after one pass, so it is never output.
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
        try {
            // This pushes the JspWriter's pending text into the response. Under the filter that is
            // the in-memory buffer, not the client.
            pageContext.getOut().flush();
        } catch(Exception e) {
            throw new JspException("Flush tag: " + e.toString());
        }
        dropData();
        return EVAL_PAGE;
    }
    /** Implementation jsp.tagext.Tag */
    public void release() {
        dropData();
    }
    /** release unnecessary data  */
    private void dropData() {
        //nothing to do
    }
} //FlushTag
