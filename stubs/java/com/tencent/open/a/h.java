// Stand-in for the QQ open SDK's log entry format (com.tencent.open.a.h), which no registry serves:
// one line "level/time [thread][tag] message", then the stack trace if any.
package com.tencent.open.a;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class h {
	public static final h a = new h();

	public String a(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
		StringWriter entry = new StringWriter();
		entry.write(level + "/" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
				+ " [" + (thread == null ? "" : thread.getName()) + "][" + tag + "] " + msg + "\n");
		if (tr != null) {
			tr.printStackTrace(new PrintWriter(entry));
		}
		return entry.toString();
	}
}
