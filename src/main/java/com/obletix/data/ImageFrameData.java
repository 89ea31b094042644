/*
 * Mutable holder pairing an image path with integer timing fields, plus one static list shared
 * across all instances.
 */
package com.obletix.data;

import java.util.ArrayList;

public class ImageFrameData {
    /**
     * Starts null until a list is assigned to it.
     */
    public static ArrayList<ImageFrameData> imageFramesArray;

    public int duration;
    public String imagePath;

    public int startTime;
    public int endTime;

    /**
     * The int fields keep their default value of zero.
     */
    public ImageFrameData() {
        imagePath = null;
    }



}
