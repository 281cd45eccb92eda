/*
 * Loads a native library when the class loads, then runs one of two native image-decode calls on
 * AsyncTask's thread pool. Each call gets the image bytes, the width and height, the four edges of
 * a rectangle and an extra string. The static entry points return nothing, and the native result
 * is only written to the log.
 */
package com.garrovo.decoder;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public class GMYDecoder
{

	/**
	 * The block runs once, when the class is first loaded, so the native methods resolve before
	 * any call. If the library cannot be found, class initialization fails with
	 * UnsatisfiedLinkError.
	 */
	static 
	{
		System.loadLibrary("GMYDecoderJNI");
	}
	
	

	/**
	 * Holds one decode request, and m_fmt picks the native call: 0 for gray, 1 for YUV420SP. Any
	 * other value makes no native call and logs a result of 0.
	 */
	private static class DecodeTask extends AsyncTask<Void,Void,Void> 
	{
		private byte[] m_img;
		private int m_fmt;
		
		private Rect m_decRect;
		private int m_imgW;
		private int m_imgH;
		
		private String m_strExt;
		
		public  DecodeTask(byte[] img, int fmt, int w, int h, Rect decRect, String ext)
		{
			// The image array is stored as given, not copied, so the caller must not change it
			// before the background call runs.
			m_img = img;
			m_fmt = fmt;
			m_imgW = w;
			m_imgH = h;
			m_strExt = ext;
			m_decRect = decRect;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			int result=0;
			// The rectangle is unpacked into left, top, right and bottom ints, so m_decRect must
			// not be null.
			if(m_fmt == 0) result = grayImageDecode_jni(m_img, m_imgW, m_imgH, m_decRect.left, m_decRect.top, m_decRect.right, m_decRect.bottom, m_strExt);
			if(m_fmt == 1) result = yuv420spImageDecode_jni(m_img, m_imgW, m_imgH, m_decRect.left, m_decRect.top, m_decRect.right, m_decRect.bottom, m_strExt);
			
			Log.d("decoder","kkresult="+result+"ext="+m_strExt);
			
			return null;
		}
		
	}
	
	
	/**
	 * Returns at once, and the decode runs later on a pool thread.
	 */
	public static void grayImageDecode(byte[] img, int w, int h, Rect decRect,String ext)
	{
		DecodeTask task = new DecodeTask(img, 0, w, h, decRect, ext);
		// THREAD_POOL_EXECUTOR lets several decodes run in parallel instead of waiting in line on
		// AsyncTask's default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	

	public static void yuv420spImageDecode(byte[] img, int w, int h, Rect decRect,String ext)
	{
		DecodeTask task = new DecodeTask(img, 1, w, h, decRect, ext);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
	
	public static native int init_jni(Context context, Handler handler, String ext);
	public static native int release_jni();
	public static native int grayImageDecode_jni(byte[] img, int w, int h, int left, int top, int right, int bottom, String ext);
	public static native int yuv420spImageDecode_jni(byte[] img, int w, int h, int left, int top, int right, int bottom, String ext);
	
	
	
	public static final int REQUESTING_SERVER_DATA=0;
	public static final int REQUEST_SERVER_DATA_SUCCESS=1;
	public static final int REQUEST_SERVER_DATA_FAIL=2;
	public static final int DECODE_FAIL=3;

}
