package com.cj.cached;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/** JSP tag, for putting content bufferized from tag invoked before.
 * Attributes:<br>
 * <code>id</code> if set, result is put in variable named id, in another case, it is put on the output
 * <code>charset</code> charset, which applies to content (default is the platform charset)<br>
 */
public class ContentTag extends BodyTagSupport implements CachedInterface{

    private String id = null;
    private String charSet = null;

    /** Setter for id  */
    public void setId(String id) {
        this.id = id;
    }
    /** Getter for id */
    public String getId() {
        return id;
    }

    /** Setter for charset  */
    public void setCharset(String charSet) {
        this.charSet = charSet;
    }

    /** Getter for charset */
    public String getCharSet() {
        return charSet;
    }

    /** Implementation jsp.tagext.Tag */
    public int doStartTag() {
        // The body is buffered and never written out, so text inside the tag does not appear on
        // the page.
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
        String cont = null;
        CachedResponseWrapper
          responseWrapper = (CachedResponseWrapper) pageContext.
                getAttribute("cchdfltrcj2005", PageContext.REQUEST_SCOPE);
        if(responseWrapper != null) {
            // Flushing first moves page output written before this tag into the wrapper, so the
            // data read next includes it. A failed flush is ignored.
            try {pageContext.getOut().flush();} catch(Exception e){} //flush current output
            byte[] data = responseWrapper.getData();
            if(data != null) {
                if(charSet==null){
                    // Without a charset, the bytes are decoded with the platform default charset.
                    cont = new String(data);
                } else {
                    try {
                        cont = new String(data, charSet);
                    } catch(Exception e) {
                        throw new JspException("Content tag: " + e.toString());
                    }
                }
            }
        }
        // Without the filter, or with no buffered data, the result is an empty string rather than
        // null.
        if(cont==null)cont = "";
        if(id!=null) { //output named variable
           // This page-scope attribute backs the String variable that strVariable declares for id.
           pageContext.setAttribute(id,cont,PageContext.PAGE_SCOPE);
        } else { //output to output stream
            try {
                pageContext.getOut().print(cont);
            } catch(Exception e) {
                throw new JspException("Content tag: " + e.toString());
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
        id = null;
        charSet = null;
    }
} // ContentTag
