// Stand-in for the QQ open SDK's file tracer configuration (com.tencent.open.a.b), which no registry
// serves: the log file, the writer thread's name and priority, and the buffer size that triggers a flush.
package com.tencent.open.a;

import java.io.File;

public class b {
	private final File file;
	private final String threadName;
	private final int bufferSize;
	private final int priority;

	public b(File file, String threadName, int bufferSize, int priority) {
		this.file = file;
		this.threadName = threadName;
		this.bufferSize = bufferSize;
		this.priority = priority;
	}

	public File a() {
		return file;
	}

	public String c() {
		return threadName;
	}

	public int d() {
		return bufferSize;
	}

	public int f() {
		return priority;
	}
}
