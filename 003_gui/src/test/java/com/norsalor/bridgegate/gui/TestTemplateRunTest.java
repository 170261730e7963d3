/*
 * Holds two tests. The first runs the Workbench with -nologin on account acct and finds the test
 * page's browser by its address. It waits until the outbound list has options, sets inbound,
 * outbound and input by script and clicks run, then polls the output element until it has text.
 * The second starts a JDK HttpServer on a free port with only the WorkbenchRequestHandler and
 * checks the status codes of two requests sent one after the other.
 */
package com.norsalor.bridgegate.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsalor.bridgegate.gui.control.SashManager;
import com.norsalor.bridgegate.gui.control.Session;
import com.norsalor.bridgegate.prefs.Preferences;
import com.norsalor.bridgegate.workbenchRequest.WorkbenchRequestHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Test Template Translation: the page the screen opens lists the account's templates from the
 * embedded server and runs the sample inbound and outbound templates (target/workbench/accounts/acct)
 * on data through it.
 */
class TestTemplateRunTest {
    private Browser page;
    private String output;

    @Test
    void theTestTemplatePageTranslatesDataThroughTheEmbeddedServer() throws Throwable {
        Preferences.of("/bridgegate/client/4.0/account").put("ACCOUNT_NAME", "acct");
        new Workbench()
                .step(() -> SashManager.showTestTemplatesScreen())
                .step(() -> (page = Workbench.browser((Shell) Session.getAttribute("SHELL"), "test_by_template.html")) != null
                        && Boolean.TRUE.equals(page.evaluate("var o = document.getElementById('outbound');"
                                + " return o != null && o.options.length > 0;")))
                .step(() -> page.execute("document.getElementById('inbound').value = 'grp/people_in';"
                        + "document.getElementById('outbound').value = 'grp/people_out';"
                        + "document.getElementById('input').value = 'Ann,Oslo\\nBob,Rome\\n';"
                        + "document.getElementById('run').click();"))
                .step(() -> !"".equals(output = (String) page.evaluate("return document.getElementById('output').textContent;")))
                .run("-nologin");
        // Each input line is turned around with a bar: "Ann,Oslo" gives "Oslo|Ann", and each line
        // keeps its newline.
        assertEquals("Oslo|Ann\nRome|Bob\n", output);
    }

    /** The embedded server's handler answers a request after one that had no action with 200 again. */
    @Test
    void aRequestWithoutActionLeavesTheNextRequestAnsweredOk() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/workbench", new WorkbenchRequestHandler());
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/workbench?";
            // A request with no action parameter; 500 is expected.
            int withoutAction = status(url + "account=acct");
            // List.of evaluates its arguments from left to right, so the second request goes out
            // only after the first one has failed; 200 shows that the failure did not carry over.
            assertEquals(List.of(500, 200), List.of(withoutAction, status(url + "action=get_test_template_state&user=nobody")));
        } finally {
            // stop(0) closes at once without waiting for exchanges to finish.
            server.stop(0);
        }
    }

    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request and returns the status, 500 included, without
            // throwing for an error status.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
