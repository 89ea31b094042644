package com.obletix.videogifmeme;

/**
 * Cuts one GIF of the mixed meme: the same screen as VideoEditActivity, over the GIF's decoded
 * frames (VideoData.openEditor starts it for GIF items).
 */
public class GifEditActivity extends VideoEditActivity {
}
