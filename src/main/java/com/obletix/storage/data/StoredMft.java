/*
 * Holds a file path and an integer type, defaulting to empty and -1.
 */
package com.obletix.storage.data;

import androidx.annotation.Keep;

@Keep
public class StoredMft {
    public String filePath = "";
    public int type = -1;
}
