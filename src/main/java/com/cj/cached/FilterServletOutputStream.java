package com.cj.cached;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/** OutputStream adapter class to wrap OutputStream to ServletOutputStream <br>
 * Used for OutputStream in ServletResponse <br>
 */
public class FilterServletOutputStream extends ServletOutputStream {

    private DataOutputStream stream;

    public FilterServletOutputStream(OutputStream output) {
        // DataOutputStream adds no buffering of its own, so each write reaches the wrapped stream
        // at once.
        stream = new DataOutputStream(output);
    }

    /** Method of <code>java.io.OutputStream</code> interface<br> */
    public void write(int b) throws IOException {
        stream.write(b);
    }

    /** Method of <code>java.io.OutputStream</code> interface<br> */
    public void write(byte[] b) throws IOException {
        // Inherited write(byte[]) forwards the whole array as write(b, 0, b.length).
        stream.write(b);
    }

    /** Method of <code>java.io.OutputStream</code> interface<br> */
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b,off,len);
    }
} // FilterServletOutputStream
