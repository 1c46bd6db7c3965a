package com.cj.cached;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/** Response wrapper, that holds output of web page in memory<br>
 * Created by <code>CachedResponseFilter</code>, used by tags<br>
 */
public class CachedResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Stream and writer share this one buffer. Text in the writer reaches it only when flushed, so
     * bytes written to the stream meanwhile land ahead of that text.
     */
    private ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ServletOutputStream stream = new FilterServletOutputStream(output);
    private PrintWriter writer = null;

    public CachedResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /** Stream over the in-memory buffer */
    public ServletOutputStream getOutputStream() {
        return stream;
    }

    /** Writer over the in-memory buffer, in the response's character encoding */
    public PrintWriter getWriter() throws IOException {
        if(writer == null) {
            // The encoding is read once, at the first call. A later change of content type does
            // not change how this writer encodes.
            writer = new PrintWriter(new OutputStreamWriter(output, getCharacterEncoding()));
        }
        return writer;
    }

    /** get all data buffered so far */
    public byte[] getData() {
        if(writer != null) writer.flush(); //text held by the writer belongs to the data
        return output.toByteArray();
    }

    /** clear data buffered so far; status and headers stay */
    public void reset() {
        if(writer != null) writer.flush(); //so no text held by the writer survives
        output.reset();
    }
} // CachedResponseWrapper
