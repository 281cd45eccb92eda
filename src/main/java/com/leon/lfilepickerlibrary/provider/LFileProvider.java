/*
 * Declares an empty subclass of FileProvider that inherits all its behavior unchanged.
 */
package com.leon.lfilepickerlibrary.provider;

import android.support.v4.content.FileProvider;

public class LFileProvider extends FileProvider {
}
