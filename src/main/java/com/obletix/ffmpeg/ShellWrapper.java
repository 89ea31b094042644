/*
 * Reassembles mobile-ffmpeg log chunks into whole lines and hands each line to a ShellCallback02
 * on a new thread. FfmpegWrapper creates one instance per run. sendText is synchronized, so
 * concurrent calls cannot interleave chunks in the buffer.
 */
package com.obletix.ffmpeg;

public class ShellWrapper {
	private StringBuilder stringBuilder;
	private FfmpegWrapper.ShellCallback02 shellCallback02 = null;
	private static final String newLineString = "\n";
	public ShellWrapper(FfmpegWrapper.ShellCallback02 shellCallback02) {
		 this.shellCallback02 = shellCallback02;
	}
	public synchronized void sendText(String text) {

		// partial log chunks are buffered until a newline completes the line
		if (text.endsWith(newLineString)) {
			if (stringBuilder != null) {
				stringBuilder.append(text);
				shellOut(stringBuilder.toString());
				stringBuilder = null;
			} else {
				shellOut(text);
			}

		} else {
			if (stringBuilder == null) {
				stringBuilder = new StringBuilder();
			}
			stringBuilder.append(text);
		}
	}

	private synchronized void shellOut(final String textToSend) {
		new Thread(new Runnable() {
			public void run() {
				shellCallback02.shellOut(textToSend);
			}
		}).start();
	}


}
