/*
 * These tests run page code inside CachedResponseFilter's doFilter using Spring's mock servlet
 * objects. The chain's response is cast to CachedResponseWrapper, and the test checks what the
 * mock response holds once the filter returns. The filter helper gives the page a JspWriter that
 * holds text until it is flushed, so a test can tell text still waiting in the page writer from
 * bytes already in the wrapper's buffer. Tags are driven by the tag helper: first attributes, then
 * setPageContext, doStartTag and doEndTag.
 */
package com.cj.cached;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** The filter and the tags, run as a container runs a page under the filter */
public class CachedResponseFilterTest {

    /** What a page does, while the filter chain runs it */
    private interface Page {
        /**
         * The page gets both the page context and the wrapper, so it can write through the
         * JspWriter or straight into the wrapper's stream.
         */
        void run(PageContext page, CachedResponseWrapper wrapper) throws Exception;
    }

    /** Runs a page of the given content type under the filter, with encoding UTF-8 */
    private static MockHttpServletResponse filter(final String contentType, final Page page)
            throws Exception {
        // init has to run before doFilter; the tests expect the UTF-8 encoding given here to
        // become the charset of any content type that names none.
        MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("encoding", "UTF-8");
        CachedResponseFilter filter = new CachedResponseFilter();
        filter.init(config);
        final MockHttpServletResponse response = new MockHttpServletResponse();
        // The chain lambda plays the page: it gets the response the filter passes on, which is
        // expected to be the wrapper.
        filter.doFilter(new MockHttpServletRequest(), response, (req, res) -> {
            res.setContentType(contentType);
            // like a JSP page's writer, this one holds text until it is flushed; at the page's end
            // its text is pushed into the response's writer, which is left unflushed
            final Writer target = res.getWriter();
            // BufferedWriter.flush would also flush its target; the empty flush stops that, so
            // flushing moves text only into the wrapper's writer.
            final BufferedWriter pending = new BufferedWriter(new FilterWriter(target) {
                public void flush() {
                }
            });
            // A flush of this writer pushes text through both layers into the wrapper's buffer, as
            // a flushing tag needs.
            final JspWriter out = new MockJspWriter(pending) {
                public void flush() throws IOException {
                    pending.flush();
                    target.flush();
                }
            };
            // Overriding getOut hands the tags this writer instead of the mock's own.
            PageContext pageContext = new MockPageContext(new MockServletContext(),
                    (HttpServletRequest) req, (HttpServletResponse) res) {
                public JspWriter getOut() {
                    return out;
                }
            };
            try {
                page.run(pageContext, (CachedResponseWrapper) res);
                // Like the end of a JSP page: the held text moves into the wrapper's writer, which
                // stays unflushed.
                pending.flush();
            } catch(Exception e) {
                // Failed assertions inside the page are wrapped as well, so they still fail the
                // test.
                throw new ServletException(e);
            }
            // Runs inside the chain, so the real response must still be empty here.
            assertEquals("nothing reaches the client before the page ends",
                    "", response.getContentAsString());
        });
        return response;
    }

    /** Runs a tag whose attributes are set, as a page runs it */
    private static void tag(Tag tag, PageContext page) throws JspException {
        // Attribute setters are called before this and are not repeated when the same handler is
        // reused.
        tag.setPageContext(page);
        tag.doStartTag();
        tag.doEndTag();
    }

    @Test
    public void filterWritesWholePageWithEncoding() throws Exception {
        MockHttpServletResponse response = filter("text/html", (page, wrapper) -> {
            // The stream bytes reach the buffer at once, while "world" waits in the page writer
            // until the page ends, so the order is kept: "Hello, world".
            wrapper.getOutputStream().write("Hello, ".getBytes("UTF-8"));
            page.getOut().print("world");
        });
        assertEquals("Hello, world", response.getContentAsString());
        assertEquals("text/html; charset=UTF-8", response.getContentType());

        // A charset already in the content type is kept exactly as given, in whatever case it was
        // written.
        response = filter("text/html; charset=utf-8", (page, wrapper) -> { });
        assertEquals("text/html; charset=utf-8", response.getContentType());
        response = filter("text/html; charset=ISO-8859-1", (page, wrapper) -> { });
        assertEquals("text/html; charset=ISO-8859-1", response.getContentType());
    }

    @Test
    public void resetTagClearsWhatIsBuffered() throws Exception {
        // Only "after" is expected, so the reset must also drop text that was still held in the
        // page writer.
        MockHttpServletResponse response = filter("text/plain", (page, wrapper) -> {
            page.getOut().print("before");
            tag(new ResetTag(), page);
            page.getOut().print("after");
        });
        assertEquals("after", response.getContentAsString());
        assertEquals("text/plain; charset=UTF-8", response.getContentType());

        response = filter("text/plain", (page, wrapper) -> {
            page.getOut().print("before");
            ResetTag reset = new ResetTag();
            reset.setCond(false);
            tag(reset, page);
            page.getOut().print("after");
            tag(reset, page); // reused for the same attributes, its setter is not called again
        });
        assertEquals("beforeafter", response.getContentAsString());
    }

    @Test
    public void contentTagHandsOnWhatIsBuffered() throws Exception {
        // "Grüße" has non-ASCII characters, so the bytes only decode back to the same text if the
        // charset matches the filter's UTF-8 encoding.
        MockHttpServletResponse response = filter("text/plain; charset=UTF-8", (page, wrapper) -> {
            page.getOut().print("Grüße");
            ContentTag content = new ContentTag();
            content.setId("buffered");
            content.setCharset("UTF-8");
            tag(content, page);
            assertEquals("Grüße", page.getAttribute("buffered"));
            page.getOut().print("!");
            // The buffer is not consumed by reading it, so the second run sees the earlier text
            // plus "!".
            tag(content, page); // reused for the same attributes, its setters are not called again
            assertEquals("Grüße!", page.getAttribute("buffered"));

            ContentTag print = new ContentTag();
            print.setCharset("UTF-8"); // without id, the handler prints
            // The printed copy goes after the buffered "Grüße!", which gives the text twice.
            tag(print, page);
        });
        assertEquals("Grüße!Grüße!", response.getContentAsString());
    }

    @Test
    public void contentTagRefusesUnknownCharset() throws Exception {
        filter("text/plain", (page, wrapper) -> {
            ContentTag content = new ContentTag();
            content.setCharset("no-such-charset");
            assertThrows(JspException.class, () -> tag(content, page));
        });
    }

    @Test
    public void flushTagPushesPendingTextIntoBuffer() throws Exception {
        filter("text/plain", (page, wrapper) -> {
            page.getOut().print("pending");
            // The text is still in the BufferedWriter, so the buffer is empty until the flush tag
            // runs.
            assertArrayEquals(new byte[0], wrapper.getData());
            tag(new FlushTag(), page);
            assertEquals("pending", new String(wrapper.getData(), "UTF-8"));
        });
    }
}
