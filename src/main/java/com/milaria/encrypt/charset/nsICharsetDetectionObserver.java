/*
 * Callback that receives the charset name reported by a detector; CharSetUtils implements it
 * anonymously.
 */
package com.milaria.encrypt.charset;

public interface nsICharsetDetectionObserver {

  public abstract void Notify(String charset);
}
