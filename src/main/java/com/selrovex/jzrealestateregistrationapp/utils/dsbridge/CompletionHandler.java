package com.selrovex.jzrealestateregistrationapp.utils.dsbridge;

/**
 * Hands a native method's result back to the JavaScript callback that called it.
 */
public interface CompletionHandler<T> {
    /**
     * Call this once: DWebView's callback deletes the page function after its first answer.
     */
    void complete(T retValue);
}
