package com.zaltavio.hbzy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.chat.activity.ChatIMSetActivity;
import com.zaltavio.hbzy.chat.util.ChatPaths;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat settings (nothing in the app opens ChatIMSetActivity): each clean button empties its part of the chat's file store. */
@RunWith(RobolectricTestRunner.class)
public class ChatIMSetTest {

    @Test
    public void theCleanButtonsEmptyTheChatsPicturesAndThenItsFiles() throws Exception {
        StandIn.app();
        StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        // Sizes are picked so that the labels come out exact. Pictures and thumbnails together are
        // 2048 + 1024 = 3072 bytes, shown as "3.0KB"; the file is 5120 bytes, shown as "5.0KB".
        write(ChatPaths.picDir + "/p1.jpg", 2048);
        write(ChatPaths.thumbnailDir + "/p1.jpg", 1024);
        write(ChatPaths.fileDir + "/报告.doc", 5120);
        ChatIMSetActivity set = Robolectric.buildActivity(ChatIMSetActivity.class).setup().get();
        assertEquals("3.0KB", text(set, R.id.IM_set_picSpace));
        assertEquals("5.0KB", text(set, R.id.IM_set_fileSpace));

        // The cleaning may finish after the click returns, hence the wait on the label. It removes
        // both picture folders and leaves the files.
        set.findViewById(R.id.btn_cleanIMPic).performClick();
        StandIn.await(() -> "0B".equals(text(set, R.id.IM_set_picSpace)));
        assertFalse(new File(ChatPaths.picDir).exists() || new File(ChatPaths.thumbnailDir).exists());
        assertTrue(new File(ChatPaths.fileDir, "报告.doc").exists());

        // Only now is the file folder cleaned, which shows that the two buttons act on separate
        // parts.
        set.findViewById(R.id.btn_cleanIMFile).performClick();
        StandIn.await(() -> "0B".equals(text(set, R.id.IM_set_fileSpace)));
        assertFalse(new File(ChatPaths.fileDir).exists());
    }

    /**
     * Parent folders are made first because the store's folders need not exist yet. The file holds
     * the given number of zero bytes.
     */
    private static void write(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    private static String text(ChatIMSetActivity set, int id) {
        return ((TextView) set.findViewById(id)).getText().toString();
    }
}
