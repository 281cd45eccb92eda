/*
 * Adapts nsPSMDetector to the nsICharsetDetector interface. Init stores the observer, DoIt hands
 * bytes to HandleData and returns mDone, and Report forwards a charset to the observer if one is
 * set.
 */
package com.milaria.encrypt.charset;

public class nsDetector extends nsPSMDetector implements nsICharsetDetector {

  nsICharsetDetectionObserver mObserver = null;
  public nsDetector() {
    super();
  }

  public nsDetector(int langFlag) {
    super(langFlag);
  }

  public void Init(nsICharsetDetectionObserver aObserver) {
    mObserver = aObserver;
  }

  public boolean DoIt(byte[] aBuf, int aLen, boolean oDontFeedMe) {
    // A null buffer or a true oDontFeedMe returns false without feeding anything.
    if (aBuf != null && !oDontFeedMe) {
      HandleData(aBuf, aLen);
      return mDone;
    } else {
      return false;
    }
  }

  public void Done() {
    DataEnd();
  }

  public void Report(String charset) {
    if (mObserver != null) {
      mObserver.Notify(charset);
    }
  }

  /**
   * Scans only the first aLen bytes; any byte with bit 0x80 set, such as 0xC3, makes it false.
   */
  public boolean isAscii(byte[] aBuf, int aLen) {
	  for (int i = 0; i < aLen; ++i)
	      if ((aBuf[i] & 0x80) != 0)
	                return false;

	    return true;
  }
}
