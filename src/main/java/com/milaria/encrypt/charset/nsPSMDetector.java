package com.milaria.encrypt.charset;

// jchardet's detector, with its package-private mDone made readable to nsDetector.
public abstract class nsPSMDetector extends org.mozilla.intl.chardet.nsPSMDetector {

  protected boolean mDone;

  public nsPSMDetector() {
    super();
  }

  public nsPSMDetector(int langFlag) {
    super(langFlag);
  }

  @Override
  public boolean HandleData(byte[] aBuf, int len) {
    // Stores what HandleData returns, which is true once the detector has settled on a charset.
    mDone = super.HandleData(aBuf, len);
    return mDone;
  }

  @Override
  public void Reset() {
    super.Reset();
    // Cleared so that a reused detector starts undecided.
    mDone = false;
  }
}
