package com.cj.cached;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet filter, that cached output of web page in memory
 * <br><br>
 * Tuning and advanced functionality is here<br>
 */
public class CachedResponseFilter implements Filter, CachedInterface {

    private FilterConfig config = null;
    private boolean no_init = true;
    private static String separator = "/";
    private static final String ENCODING = "encoding";

    /** Method of <code>javax.servlet.Filter</code> interface <br> */
    public void init(FilterConfig config) throws ServletException {
        this.config = config;
        no_init = false;
    }

    /** Method of <code>javax.servlet.Filter</code> interface <br> */
    public void destroy() {
        this.config = null;
    }

    /** get FilterConfig object */
    public FilterConfig getFilterConfig() {
        return config;
    }

    /** set FilterConfig object */
    public void setFilterConfig(FilterConfig value) {
        config = value;
        if (no_init) {
            no_init = false;
        }
    }

    /** stub method, does nothing */
    public void setFilterConfig(String value) {
    }

    /* Method of <code>javax.servlet.Filter</code> interface. Main filter purpose.<br> */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException {

        byte[] data;

        // Only HTTP requests are buffered. Any other request goes down the chain unwrapped and
        // writes straight to the client.
        if(request instanceof HttpServletRequest) {
            CachedResponseWrapper responseWrapper = new CachedResponseWrapper(
                                       (HttpServletResponse) response);
            // Tags find the wrapper under this request attribute key, so both sides must use the
            // same key.
            request.setAttribute("cchdfltrcj2005",responseWrapper);
            // The whole page stays in memory until the chain returns, and nothing reaches the
            // client before then.
            chain.doFilter(request, responseWrapper); //pass down the filter chain into the buffer
            data = responseWrapper.getData(); //Retrieve data received

            /* If possible, set content-type etc. to response passed */
            String contentType = responseWrapper.getContentType();
            String encoding = config.getInitParameter(ENCODING);
            if(contentType != null) {
                if(encoding != null) { //append configured encoding
                                       //if no charset is present yet
                    if(contentType.toLowerCase().indexOf("charset") < 0) {
                        // The page was encoded in the charset its content type names, so that
                        // one stays. With encoding UTF-8, text/html becomes
                        // text/html; charset=UTF-8, while text/html; charset=utf-8 or
                        // text/html; charset=ISO-8859-1 stays as it is.
                        contentType += "; charset="+encoding;
                    }
                }
                // The content type is set before the stream is written, because header changes
                // after the response is committed are ignored.
                response.setContentType(contentType);
            }

            /* now real writing */
            OutputStream out = response.getOutputStream();
            out.write(data);
            out.flush();
            out.close();
        } else {
            chain.doFilter(request, response);
        }
    }
} // CachedResponseFilter
