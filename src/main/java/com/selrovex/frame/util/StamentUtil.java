/*
 * Loads text files bundled with the app and shows them in a TextView. getStatement reads a raw
 * resource line by line as UTF-8, while setAssetFileText reads the asset "index.txt" in one read
 * and decodes it as GB2312.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StamentUtil {
	// 从 /res/raw目录下读取文本文件,并显示在TextView上
	public static void getStatement(Context context, TextView tv, int resId) {
		InputStream is = null;
		InputStreamReader reader = null;
		try {
			is = context.getResources().openRawResource(resId);
			reader = new InputStreamReader(is, "utf-8");

			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer("");

			String line;
			// readLine drops each line terminator, so "\n" is added back after every line, the
			// last one included.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			tv.setText(sb.toString());

		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers get an exception rather than empty
			// text.
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
    
	// 读取asset中的文本文件,并显示在TextView上
	public static void setAssetFileText(Context context, TextView tv) {
		try {
			InputStream inputStream = context.getAssets().open("index.txt");
			int len = inputStream.available();
			byte[] buffer = new byte[len];
			inputStream.read(buffer);// 把数据读取到buffer中
			inputStream.close();// 关闭输入流
			// The bytes are decoded as GB2312, not as the UTF-8 used by getStatement.
			String content = new String(buffer, "GB2312");// 把buffer数据利用指定编码格式编码
			tv.setText(content);
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
