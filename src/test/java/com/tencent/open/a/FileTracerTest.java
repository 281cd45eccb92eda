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

    private static String waitFor(File log, String entry) throws Exception {
        String text = "";
        for (int i = 0; i < 100 && !text.contains(entry); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        }
        return text;
    }

    @Test
    public void closingWritesWhatIsStillBuffered() throws Exception {
        File log = new File(tmp.getRoot(), "qq.log");
        a tracer = new a(new b(log, "tracer", 1024, Process.THREAD_PRIORITY_BACKGROUND));
        tracer.a(4, Thread.currentThread(), 0L, "Share", "short", null);
        // closing quit the thread and dropped the buffered entry
        tracer.b();
        String text = waitFor(log, "[Share] short\n");
        assertTrue(text, text.contains("[Share] short\n"));
    }

    @Test
    public void newLogFileThatFailedToOpenOnceIsOpenedLater() throws Exception {
        File log = new File(tmp.getRoot(), "qq.log");
        a tracer = new a(new b(log, "tracer", 16, Process.THREAD_PRIORITY_BACKGROUND));
        File moved = new File(tmp.getRoot(), "later/qq.log");
        tracer.a(new b(moved, "tracer", 16, Process.THREAD_PRIORITY_BACKGROUND));
        tracer.a(4, Thread.currentThread(), 0L, "Share", "while the folder is missing", null);
        Thread.sleep(300);
        assertTrue(moved.getParentFile().mkdir());
        // the closed writer of the old file stayed, and every later write failed
        tracer.a(4, Thread.currentThread(), 0L, "Share", "once the folder is there", null);
        String text = waitFor(moved, "[Share] once the folder is there\n");
        tracer.b();
        assertTrue(text, text.contains("[Share] once the folder is there\n"));
    }
}
