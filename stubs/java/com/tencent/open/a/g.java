// Stand-in for the QQ open SDK's log buffer (com.tencent.open.a.g), which no registry serves: a
// thread-safe queue of entries that counts its characters and writes itself out through a char buffer.
package com.tencent.open.a;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class g {
	private final ConcurrentLinkedQueue<String> entries = new ConcurrentLinkedQueue<String>();
	private final AtomicInteger size = new AtomicInteger();

	public void a(String entry) {
		entries.add(entry);
		size.addAndGet(entry.length());
	}

	public int a() {
		return size.get();
	}

	// Writes the entries through buf and flushes; does nothing without a writer.
	public void a(Writer w, char[] buf) throws IOException {
		if (w == null) {
			return;
		}
		for (String entry : entries) {
			for (int start = 0; start < entry.length(); start += buf.length) {
				int end = Math.min(entry.length(), start + buf.length);
				entry.getChars(start, end, buf, 0);
				w.write(buf, 0, end - start);
			}
		}
		w.flush();
	}

	public void b() {
		entries.clear();
		size.set(0);
	}
}
