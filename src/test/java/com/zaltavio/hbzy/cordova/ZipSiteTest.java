package com.zaltavio.hbzy.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.WebActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An H5 item downloads its zip site when the server has a newer version, unpacks it and opens it in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class ZipSiteTest {

    @Test
    public void downloadsANewerSiteOpensItAndKeepsACurrentOne() throws Exception {
        H5Site site = H5Site.open();
        // The page is taken from the URL extra as a file path, so the checks below read the
        // unpacked copy on disk.
        File page = new File(Uri.parse(site.web.getIntent().getStringExtra("URL")).getPath());
        assertEquals("visitindex.html", page.getName());
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("'ZaltavioPlugin', 'goToStoreDisplay'"));

        // the site is current now: a second tap opens it as it is on the device
        Files.write(page.toPath(), (html + "<!-- kept -->").getBytes(StandardCharsets.UTF_8));
        // The first WebActivity is finished before the second tap, so the next started WebActivity
        // comes from the second open.
        site.web.finish();
        H5Site.open(site.main);
        // The appended marker must survive the second open: the file on the device is opened as it
        // is, not unpacked again.
        assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).endsWith("<!-- kept -->"));
    }
}
