package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Collects log entries in collectingBuffer while the HandlerThread writerThread writes flushingBuffer
 * to the file; firstBuffer and secondBuffer take turns in the two roles.
 */
public class a extends i implements Handler.Callback {
	private Handler handler;
	private HandlerThread writerThread;
	private b config;

	private volatile g firstBuffer;
	private volatile g secondBuffer;
	private volatile g collectingBuffer;
	private volatile g flushingBuffer;

	private FileWriter writer;
	private char[] charBuffer;
	private File logFile;

	private volatile boolean flushing = false;

	public a(b config) {
		this(c.b, true, h.a, config);
	}

	public a(int logLevel, boolean logFlag,
			h formatter, b config) {
		super(logLevel, logFlag, formatter);
		a(config);
		this.firstBuffer = new g();
		this.secondBuffer = new g();
		// New entries go to collectingBuffer, and flushingBuffer is drained; swapBuffers() swaps which
		// of firstBuffer and secondBuffer plays each role.
		this.collectingBuffer = firstBuffer;
		this.flushingBuffer = secondBuffer;
		this.charBuffer = new char[config.d()];

		// open the writer
		obtainWriter();

		// create the async handler and thread
		writerThread = new HandlerThread(config.c(), config.f());
		if (writerThread != null) {
			writerThread.start();
		}
		if (writerThread.isAlive() && writerThread.getLooper() != null) {
			handler = new Handler(writerThread.getLooper(), this);
		}
	}

	public void a() {
		// 1024: flush request message
		if (handler.hasMessages(1024)) {
			handler.removeMessages(1024);
		}
		handler.sendEmptyMessage(1024);
	}

	public void b() {
		// Flush what is buffered, then close and quit on the writer thread after the queued flushes.
		a();
		handler.post(new Runnable() {
			public void run() {
				closeWriter();
				writerThread.quit();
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
		// Under the lock of swapBuffers(), so an entry never lands in a buffer that a flush is already
		// draining.
		synchronized (this) {
			collectingBuffer.a(msg);
		}
		// A flush is requested once the buffered amount reaches config.d(), the same value that
		// sized charBuffer.
		if (collectingBuffer.a() >= c().d()) {
			a();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			flushBuffer();
			break;
		}
		return true;
	}

	private void flushBuffer() {
		// Runs only on the handler thread; the flag flushing stops a nested flush.
		if (Thread.currentThread() == writerThread && !flushing) {
			flushing = true;
			// Swap first, so new entries land in the other buffer while this one is written.
			swapBuffers();
			try {
				flushingBuffer.a(obtainWriter(), charBuffer);
			} catch (IOException ex) {
				// ignore the exception here.
			} finally {
				// Runs even when the write throws.
				flushingBuffer.b();
			}
			flushing = false;
		}
	}

	private Writer obtainWriter() {
		File file =
				c().a();
		// Reopens in append mode when the target file changes or no writer exists yet; a null file
		// keeps the current writer.
		if ((file != null && !file.equals(logFile)) || (writer == null && file != null)) {
			logFile = file;
			closeWriter();
			try {
				writer = new FileWriter(logFile, true);
			} catch (IOException ex) {
				writer = null;
				return null;
			}
		}
		return writer;
	}

	private void closeWriter() {
		try {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void swapBuffers() {
		// collectingBuffer and flushingBuffer change together under the lock.
		synchronized (this) {
			if (collectingBuffer == firstBuffer) {
				collectingBuffer = secondBuffer;
				flushingBuffer = firstBuffer;
			} else {
				collectingBuffer = firstBuffer;
				flushingBuffer = secondBuffer;
			}
		}
	}

	public b c() {
		return config;
	}

	public void a(b config) {
		this.config = config;
	}
}
