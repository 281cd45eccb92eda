/*
 * Guesses a file's character encoding. The public overloads take a File or a path, optionally with
 * a language hint, build a new nsDetector and call guessFileEncoding. That method reads 1024-byte
 * blocks, skips detection while everything so far is ASCII, and otherwise feeds blocks until the
 * detector reports it is done. The answer arrives through an observer callback that writes the
 * static fields, so every entry point is synchronized. An IOException prints a stack trace and
 * returns the initial empty string.
 */
package com.milaria.encrypt.charset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CharSetUtils {
	/**
	 * Written by the observer callback; being static, it is shared by all calls.
	 */
	private static String encoding = "";

	private static boolean found = false;

	public static synchronized String getFileCharset(File file) {
		String charset = "";
		try {
			charset = guessFileEncoding(file, new nsDetector());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}

	public static synchronized String getFileCharset(String file) {
		String charset = "";
		try {
			charset = guessFileEncoding(new File(file), new nsDetector());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}

	public static synchronized String getFileCharset(File file, int languageHint) {
		String charset = "";
		try {
			charset = guessFileEncoding(file, new nsDetector(languageHint));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}

	public static synchronized String getFileCharset(String file, int languageHint) {
		String charset = "";
		try {
			charset = guessFileEncoding(new File(file), new nsDetector(languageHint));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return charset;
	}

	private static String guessFileEncoding(File file, nsDetector det) throws FileNotFoundException, IOException {
		// Cleared because the flag may still hold the previous call's result.
		found = false;
		det.Init(new nsICharsetDetectionObserver() {
			public void Notify(String charset) {
				encoding = charset;
				found = true;
			}
		});
		BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));
		byte[] buf = new byte[1024];
		int len;
		// An empty file never enters the loop, so this stays false and the result falls through to
		// the probable-charset fallback.
		boolean isAscii = false;
		boolean other = false;
		while ((len = imp.read(buf, 0, buf.length)) != -1) {
			// ASCII only while no block so far held other bytes; from the first such block on, all go to the detector
			other = other || !det.isAscii(buf, len);
			isAscii = !other;
			if (isAscii) {
				continue;
			}
			// DoIt returns the detector's done flag, so reading stops early once a charset has
			// been settled.
			if (det.DoIt(buf, len, false))
				break;
		}
		imp.close();
		// Called even after an early break or an all-ASCII read, so the detector always sees the
		// end of input.
		det.DataEnd();

		// A pure-ASCII file overrides anything the observer may have reported.
		if (isAscii) {
			encoding = "ASCII";
			found = true;
		}

		// With nothing reported, the first probable charset is used, and "UTF-8" only when the
		// detector lists none.
		if (!found) {
			String prob[] = det.getProbableCharsets();
			if (prob.length > 0) {
				return prob[0];
			} else {
				return "UTF-8";
			}
		} else {
			return encoding;
		}
	}	
}
