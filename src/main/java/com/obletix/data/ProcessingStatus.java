/*
 * Mutable loading and trimming flags plus an integer encode status, shared by reference.
 */
package com.obletix.data;

public class ProcessingStatus {

    public boolean isLoadingFiles = false;
    public boolean isTrimming = false;
    public int encodeStatus = 0;

}
