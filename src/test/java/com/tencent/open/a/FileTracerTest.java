package com.tencent.open.a;

import static org.junit.Assert.assertTrue;

import android.os.Process;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTracerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void entryPastBufferSizeIsWrittenToTheLogFile() throws Exception {
        File log = new File(tmp.getRoot(), "qq.log");
        a tracer = new a(new b(log, "tracer", 16, Process.THREAD_PRIORITY_BACKGROUND));
        tracer.a(4, Thread.currentThread(), 0L, "Share", "a message longer than the buffer", null);
        String text = "";
        for (int i = 0; i < 100 && !text.contains("\n"); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        }
        tracer.b();
        assertTrue(text, text.contains("[Share] a message longer than the buffer\n"));
    }
}
