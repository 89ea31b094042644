/*
 * Holds a MixedData reference and two steps that report success by returning true.
 */
package com.obletix.data;

public class MixedDataRenderFrames {

    public MixedData mixedData = null;

    public boolean makeFrames() {
        return true;
    }

    public boolean burnCaptions() {
        return true;
    }


}
