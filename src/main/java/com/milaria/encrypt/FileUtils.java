/*
 * Copies, transforms, splits, merges, deletes, reads and writes files through byte streams. AES
 * files pass through a CipherInputStream built on the cipher AesUtils derives from the key, then
 * through the shared copy loop. XOR, plain copies and text I/O use 8192-byte or 4096-char buffers.
 * Splitting writes numbered parts of a fixed size beside the source. Merging places each part at
 * its index times that size, so both calls must use the same part size.
 */
package com.milaria.encrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

// File helpers; failures are printed and leave the result empty, nothing is thrown.
public class FileUtils 
{
	// AES (key as in AesUtils) of src written to dest.
	public static void encryptFile(String key, File src, File dest)
	{
		cryptFile(AesUtils.cipher(key, Cipher.ENCRYPT_MODE), src, dest);
	}
	
	public static void decryptFile(String key, File src, File dest)
	{
		cryptFile(AesUtils.cipher(key, Cipher.DECRYPT_MODE), src, dest);
	}
	
	private static void cryptFile(Cipher cipher, File src, File dest)
	{
		// Both streams close even when copy fails, and the cipher adds or strips its padding as
		// the stream reaches the end of src.
		try (InputStream in = new CipherInputStream(new FileInputStream(src), cipher);
				OutputStream out = new FileOutputStream(dest))
		{
			copy(in, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// Every byte XOR key: applied twice it gives the original back.
	public static void EncOrDecFile(File src, File dest, int key)
	{
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
		{
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				for (int i = 0; i < len; i++)
				{
					// The compound assignment narrows the result to a byte, so only the low 8 bits
					// of key count: 0x141 acts like 0x41.
					buf[i] ^= key;
				}
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void deleteFileOrDirs(File f)
	{
		// listFiles is null for a plain file or an unreadable directory, which ends the recursion.
		// Children go first because a directory is deleted only once it is empty, and a failed
		// delete is not reported.
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				deleteFileOrDirs(child);
			}
		}
		f.delete();
	}
	
	// Leaves an existing dest alone unless overwrite is set.
	public static void copyFile(String src, String dest, boolean overwrite)
	{
		if (new File(dest).exists() && !overwrite)
		{
			return;
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
		{
			copy(in, out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	// Writes f as parts of partSize bytes beside it, named <name>.<index>.part; returns their paths.
	public static List<String> splitFileBySize(File f, int partSize)
	{
		List<String> parts = new ArrayList<String>();
		try (RandomAccessFile in = new RandomAccessFile(f, "r"))
		{
			// With 2500 bytes and partSize 1000, the parts are .0 and .1 of 1000 bytes and .2 of
			// 500 bytes; an empty file gives no parts. partSize must be positive so that offset
			// advances.
			for (long offset = 0; offset < in.length(); offset += partSize)
			{
				byte[] buf = new byte[(int) Math.min(partSize, in.length() - offset)];
				// Reads move the file pointer, so each readFully continues where the previous part
				// ended and stays in step with offset.
				in.readFully(buf);
				// The index is the number of parts already written, so it matches the order of the
				// offsets.
				String part = f.getPath() + "." + parts.size() + ".part";
				try (OutputStream out = new FileOutputStream(part))
				{
					out.write(buf);
				}
				parts.add(part);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return parts;
	}
	
	// Writes every <name>.<index><partSuffix> file in dir at index * partSize of mergedPath.
	public static void mergePartFiles(String dir, String partSuffix, int partSize, String mergedPath)
	{
		// The order of listFiles does not matter because each part is seeked to its own place; a
		// missing or unreadable dir gives null, and nothing is written.
		File[] parts = new File(dir).listFiles((d, name) -> name.endsWith(partSuffix));
		if (parts == null)
		{
			return;
		}
		// Opened in "rw" mode, an existing merged file is overwritten in place and is not
		// truncated first.
		try (RandomAccessFile out = new RandomAccessFile(mergedPath, "rw"))
		{
			for (File part : parts)
			{
				String name = part.getName().substring(0, part.getName().length() - partSuffix.length());
				byte[] buf = new byte[(int) part.length()];
				try (RandomAccessFile in = new RandomAccessFile(part, "r"))
				{
					in.readFully(buf);
				}
				// For "a.bin.2.part" with suffix ".part", name is "a.bin.2", and the 2 after its
				// last dot times partSize gives the offset; the long cast keeps offsets beyond the
				// int range exact. A non-numeric index throws NumberFormatException, which the
				// IOException catch does not handle.
				out.seek((long) Integer.parseInt(name.substring(name.lastIndexOf('.') + 1)) * partSize);
				out.write(buf);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static String readTxt(String path, String charset)
	{
		StringBuilder text = new StringBuilder();
		try (InputStream in = new FileInputStream(path))
		{
			// Closing in closes the file under this reader. An unknown charset name throws
			// UnsupportedEncodingException, an IOException, so it is printed and an empty string
			// is returned.
			InputStreamReader reader = new InputStreamReader(in, charset);
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1)
			{
				text.append(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return text.toString();
	}
	
	public static List<String> readTxtAsLines(String path, String charset)
	{
		List<String> lines = new ArrayList<String>();
		try (InputStream in = new FileInputStream(path))
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			String line;
			// readLine strips the line terminators, so joining the lines back together loses them.
			while ((line = reader.readLine()) != null)
			{
				lines.add(line);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return lines;
	}
	
	public static void writeTxt(String content, String path, String charset)
	{
		writeTxt(content, path, charset, false);
	}
	
	public static void appendTxt(String content, String path, String charset)
	{
		writeTxt(content, path, charset, true);
	}
	
	private static void writeTxt(String content, String path, String charset, boolean append)
	{
		// With append false, an existing file is truncated. The flush is needed because only the
		// byte stream is closed, and the writer still holds encoded bytes in its buffer.
		try (OutputStream out = new FileOutputStream(path, append))
		{
			Writer writer = new OutputStreamWriter(out, charset);
			writer.write(content);
			writer.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies until read returns -1, that is, to the end of the stream; the callers own and close
	 * both streams.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
		}
	}
}
