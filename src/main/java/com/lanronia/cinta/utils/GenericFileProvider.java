/*
 * FileProvider subclass with no added behavior, giving the app its own provider class.
 */
package com.lanronia.cinta.utils;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider { }
