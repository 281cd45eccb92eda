/*
 * Detector contract: Init registers the observer, DoIt feeds byte blocks and returns true when
 * finished, and Done ends the input.
 */
package com.milaria.encrypt.charset;

public interface nsICharsetDetector {

  public abstract void Init(nsICharsetDetectionObserver aObserver);

  public abstract boolean DoIt(byte[] aBuf, int aLen, boolean oDontFeedMe);

  public abstract void Done();

}
