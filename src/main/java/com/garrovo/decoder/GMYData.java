/*
 * Pairs a string with a byte array, set once by the protected constructor and returned by the
 * getters.
 */
package com.garrovo.decoder;

public class GMYData
{
		private String mPref;
		private byte[] mData;
	
		protected GMYData(String pref, byte[] data)
		{
			mPref = pref;
			mData = data;
		}
		public String getPref()
		{
			return mPref;
		}
		public byte[] getData()
		{
			return mData;
		}
}
