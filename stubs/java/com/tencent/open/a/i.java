// Stand-in for the QQ open SDK's log tracer base class (com.tencent.open.a.i), which no registry serves:
// only what the bundled file tracer com.tencent.open.a.a uses.
package com.tencent.open.a;

public abstract class i {
	private final h format;

	// The SDK filters by level and flag before a(...); the file tracer only needs the format.
	public i(int level, boolean enabled, h format) {
		this.format = format;
	}

	public h e() {
		return format;
	}

	protected abstract void a(int level, Thread thread, long time, String tag, String msg, Throwable tr);
}
