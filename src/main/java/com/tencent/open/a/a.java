package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Collects log entries in g while the HandlerThread j writes h_2 to the file; e and f take turns
 * in the two roles.
 */
public class a extends i implements Handler.Callback {
	private Handler k;
	private HandlerThread j;
	private b a;

	private volatile g e;
	private volatile g f;
	private volatile g g;
	private volatile g h_2;

	private FileWriter b;
	private char[] d;
	private File c_5;

	private volatile boolean i = false;

	public a(b config) {
		this(c.b, true, h.a, config);
	}

	public a(int logLevel, boolean logFlag,
			h formatter, b config) {
		super(logLevel, logFlag, formatter);
		a(config);
		this.e = new g();
		this.f = new g();
		// New entries go to g, and h_2 is drained; i() swaps which of e and f plays each role.
		this.g = e;
		this.h_2 = f;
		this.d = new char[config.d()];

		// open the writer
		g();

		// create the async handler and thread
		j = new HandlerThread(config.c(), config.f());
		if (j != null) {
			j.start();
		}
		if (j.isAlive() && j.getLooper() != null) {
			k = new Handler(j.getLooper(), this);
		}
	}

	public void a() {
		// 1024: flush request message
		if (k.hasMessages(1024)) {
			k.removeMessages(1024);
		}
		k.sendEmptyMessage(1024);
	}

	public void b() {
		// Flush what is buffered, then close and quit on the writer thread after the queued flushes.
		a();
		k.post(new Runnable() {
			public void run() {
				h();
				j.quit();
			}
		});
	}

	@Override
	protected void a(int level, Thread thread, long time, String tag,
			String msg, Throwable ex) {
		String entry = e().a(level, thread, time, tag, msg, ex);
		a(entry);
	}

	protected void a(String msg) {
		// Under the lock of i(), so an entry never lands in a buffer that a flush is already draining.
		synchronized (this) {
			g.a(msg);
		}
		// A flush is requested once the buffered amount reaches config.d(), the same value that
		// sized the char array d.
		if (g.a() >= c().d()) {
			a();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			f();
			break;
		}
		return true;
	}

	private void f() {
		// Runs only on the handler thread; the flag i stops a nested flush.
		if (Thread.currentThread() == j && !i) {
			i = true;
			// Swap first, so new entries land in the other buffer while this one is written.
			i();
			try {
				h_2.a(g(), d);
			} catch (IOException ex) {
				// ignore the exception here.
			} finally {
				// Runs even when the write throws.
				h_2.b();
			}
			i = false;
		}
	}

	private Writer g() {
		File file =
				c().a();
		// Reopens in append mode when the target file changes or no writer exists yet; a null file
		// keeps the current writer.
		if ((file != null && !file.equals(c_5)) || (b == null && file != null)) {
			c_5 = file;
			h();
			try {
				b = new FileWriter(c_5, true);
			} catch (IOException ex) {
				b = null;
				return null;
			}
		}
		return b;
	}

	private void h() {
		try {
			if (b != null) {
				b.flush();
				b.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void i() {
		// g and h_2 change together under the lock.
		synchronized (this) {
			if (g == e) {
				g = f;
				h_2 = e;
			} else {
				g = e;
				h_2 = f;
			}
		}
	}

	public b c() {
		return a;
	}

	public void a(b config) {
		this.a = config;
	}
}
