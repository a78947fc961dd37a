package com.ixmelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.prestruction.PreInstructionBean;
import com.ixmelor.android.prestruction.PreInstructionRepository;
import com.zaltavio.hbzy.StandIn;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Error logs reach the server; the server's instruction for the user is fetched and kept. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        app = RuntimeEnvironment.getApplication();
        RememberedUserAgent.getInstance(app).loginWithCredentials("lisi", "Ls#2024pw");
    }

    @Test
    public void uploadsAnUncaughtException() throws Exception {
        ErrorReporter.reportUncaughtException(new IllegalStateException("disk full"));
        Map<String, String> log = null;
        for (long end = System.currentTimeMillis() + 10000; log == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            log = StandIn.server().errorLogs().stream().filter(l -> l.get("errorLog").contains("disk full")).findFirst().orElse(null);
        }
        assertEquals("lisi", log.get("empCode"));
        assertTrue(log.get("errorLog").startsWith("UNCAUGHT_EXCEPTION: java.lang.IllegalStateException: disk full"));
    }

    @Test
    public void fetchesTheInstructionForTheUser() throws Exception {
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");
        PreInstructionBean fetched = PreInstructionRepository.getInstance().fetchPreInstruction();
        assertEquals("1", fetched.getData().getLogEnable());
        assertEquals("1", PreInstructionRepository.getInstance().getPreInstructionData().getLogEnable());
    }
}
