/*
 * Splits a caption into rows and picks a font size so each row, measured with the given Paint,
 * fits within captionWidth. formatToFit tries growing row counts up to maxRows:
 * splitStringToLines02 wraps the words into that many lines with WordUtils.wrap, then
 * formatToLines lowers the size by korak until every line fits, storing rows and fontSize. With
 * maxRows of zero or less, formatToFillLines greedily packs words into rows at one step below the
 * start size. Each measurement changes the Paint's text size as a side effect.
 */
package com.obletix.videogifmeme;

import android.graphics.Paint;

import java.util.ArrayList;

import org.apache.commons.text.WordUtils;

public class CaptionFormat {

	public static final String String_space = " ";
	public static final String String_newLine = "\n";

	private static final int iterationsNormal = 3;
	private int iterationsForce = 0;

	public ArrayList<String> rows = new ArrayList<String>();
	public float korak;
	private Paint paint;
	public String originalCaption;
	public float startFontSize;
	private int captionWidth;
	public float fontSize = 0;
	private int fontSizeMultiplier;
	
	private CaptionFormat(){
	}

	public CaptionFormat(String originalCaption, float startFontSize, int fontSizeMultiplier, int captionWidth, Paint paint) {
		// The step is a twentieth of the base size, so startFontSize 40 with multiplier 2 gives
		// korak 2 and an effective start of 44.
		korak = startFontSize / 20;
		this.fontSizeMultiplier = fontSizeMultiplier;
		this.originalCaption = originalCaption;
		this.startFontSize = startFontSize + (fontSizeMultiplier * korak);
		this.captionWidth = captionWidth;
		this.paint = paint;
		
		// With multiplier 2 this is 24, so a forced pass tries up to 23 sizes, while a normal pass
		// tries only 2.
		iterationsForce = this.fontSizeMultiplier + 19 + iterationsNormal;
	}

	/**
	 * For maxRows 3, one and two lines get a short normal pass and return on success; three lines
	 * get the long forced pass, whose result is not checked.
	 */
	public void formatToFit(int maxRows) {
		if (maxRows > 0) {
			for (int i=1; i <=maxRows; i++) {
				if (i == maxRows) {
					boolean found = formatToLines(i, true);
				} else {
					boolean found = formatToLines(i, false);
					if (found) {
						return;
					}
				}
			}
		} else {
			formatToFillLines();
		}
	}

	private void formatToFillLines() {
		
		String[] words = originalCaption.split(String_space);

		float fontSize = startFontSize - korak;
		paint.setTextSize(fontSize);
		this.fontSize = fontSize;
		
		int wordStartIndex = 0;
		int wordNum = words.length;
		int count = 0;
		
		ArrayList<String> rowsTemp = new ArrayList<String>();
		
		// Stops when all words are placed or after 100 rows.
		while (count < 100 && wordStartIndex!=wordNum) {
			int wordMaxIndex = wordNum;
			boolean taken = false;
			
			// shrink the row word by word until it fits, a single word is always taken
			while (!taken) {
				String stringLines = makeStringFromWords(words, wordStartIndex, wordMaxIndex);

				// A word wider than captionWidth still gets a row of its own, so the inner loop
				// always ends.
				if (wordMaxIndex-wordStartIndex == 1 || paint.measureText(stringLines) <= captionWidth) {
					taken = true;
				}
				
				if (taken) {
					rowsTemp.add(stringLines);
					wordStartIndex = wordMaxIndex;
				} else {
					wordMaxIndex--;
				}
				
			}
			
			count++;
		}

		// Rows are appended, not replaced.
		rows.addAll(rowsTemp);
		
	}


	/**
	 * Joins words from wordStartIndex up to but not including wordMaxIndex with single spaces; an
	 * empty range gives an empty string.
	 */
	private String makeStringFromWords(String[] words, int wordStartIndex, int wordMaxIndex) {
		if (words.length == 0) {
			return "";
		}
		
		if (wordStartIndex >= wordMaxIndex) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		
		for (int i=wordStartIndex; i<wordMaxIndex; i++) {
			stringBuilder.append(words[i]);
			
			if (i != wordMaxIndex-1) {
				stringBuilder.append(String_space);
			}
		}
		return stringBuilder.toString();
	}
	

	
	private boolean formatToLines(int przelomi, boolean force) {
		float fontTestSize = startFontSize;
		
		boolean ret = false;
		int iterAkt;

		String[] words = originalCaption.split(String_space);
		int wordsLenght = words.length;
		if (wordsLenght < przelomi) {
			boolean ok = formatToLines(wordsLenght, true);
		} else {
			
			if (force) {
				iterAkt = iterationsForce;
			} else {
				iterAkt = iterationsNormal;
			}
			
			float lineMeasuredWidths[] = null;

			String[] lines = splitStringToLines02(przelomi);
			lineMeasuredWidths = new float[lines.length];
			// Starting at 1 makes the first size tried startFontSize minus korak, with at most
			// iterAkt minus 1 sizes tried.
			for (int i = 1; i < iterAkt; i++) {

				fontTestSize = fontTestSize - korak;
				paint.setTextSize(fontTestSize);

				boolean fail = false;
				for (int z=0; z<lines.length; z++) {
					
					lineMeasuredWidths[z] = paint.measureText(lines[z]);
					
					// One line that is too wide rejects this size, so the remaining lines are not
					// measured.
					if (lineMeasuredWidths[z] > captionWidth) {
						fail = true;
						break ;
					}
				}
				
				if (!fail) {
					ret = true;
					fontSize = fontTestSize;
					// On success rows are replaced by a new list holding the lines.
					rows = copyLinesToRows(lines);
					break;
				}
			}

		}
		return ret;
	}


	
	
	private ArrayList<String> copyLinesToRows(String[] lines) {
		ArrayList<String> ret = new ArrayList<String>();
		for (int i=0; i< lines.length; i++) {
			ret.add(lines[i]);
		}
		return ret;
	}
	

	private String[] splitStringToLines02(int przelomi) {
		String stringToSplit = originalCaption;

		String[] words = stringToSplit.split(String_space);
		// An empty caption or a single word comes back as one unsplit line.
		if (words.length <= 1) {
			return new String[] { stringToSplit };
		}

		if (words.length < przelomi) {
			return splitStringToLines02(words.length);
		}

		String[] ret = new String[przelomi];
		
		int longestWord01 = longestWordLenght(words);
		
		// For a 45-character caption in 3 lines the target is 15 characters and the step ceil(1.5)
		// = 2; the width starts at the larger of 15 and the longest word.
		float averageCharNumF = (float)stringToSplit.length() / (float)przelomi;
		int averageCharNum = (int)Math.ceil(averageCharNumF);
		int averageCharAddStep = (int)Math.ceil(averageCharNumF / 10.0f);
		if (averageCharAddStep < 1) {
			averageCharAddStep = 1;
		}
		
		int maxCharsStart = Math.max(averageCharNum, longestWord01);
		int maxCharsPerLine = maxCharsStart;
		int countLinesIteration = Integer.MAX_VALUE;
		int maxLinesIteration = 50;
		int iteration = 0;
		
		// Widens the wrap width until the text fits in przelomi lines or 51 tries are spent, so
		// fewer lines than requested may come back.
		while (countLinesIteration > przelomi) {
			String wrappedLines = WordUtils.wrap(stringToSplit, maxCharsPerLine);
			ret = wrappedLines.split("\n");
			countLinesIteration = ret.length;
			maxCharsPerLine+=averageCharAddStep;
			iteration++;
			if (iteration > maxLinesIteration) {
				break;
			}
		}
		
		return ret;
	}
	
	
	private int longestWordLenght(String[] words) {
		int ret = 0;
		for (int i=0 ; i< words.length; i++) {
			String word = words[i];
			if (word.length() > ret) {
				ret = word.length();
			}
		}
		return ret;
	}
	

	private String[] splitStringToLines(int przelomi) {
		String stringToSplit = originalCaption;

		String[] words = stringToSplit.split(String_space);
		if (words.length <= 1) {
			return new String[] { stringToSplit };
		}

		if (words.length < przelomi) {
			return splitStringToLines(words.length);
		}

		String[] ret = new String[przelomi];

		// end word index of every line except the last one
		int maxI = przelomi-1;
		int[] lineDivideIds = new int[przelomi-1];
		for (int i = 0; i < maxI; i++) {
			int przelomiZost = przelomi - i;
			int prviZadnjiIted = i > 0 ? lineDivideIds[i - 1] : 0;

			int wordsLen = words.length - prviZadnjiIted;

			// Spreads words evenly, giving extra words to earlier lines: 7 words in 3 lines end at
			// indexes 3 and 5, making lines of 3, 2 and 2 words.
			lineDivideIds[i] = prviZadnjiIted + (wordsLen / przelomiZost);

			if (wordsLen % przelomiZost != 0) {
				lineDivideIds[i]++;
			}

		}

		String actString;
		for (int i = 0; i < przelomi; i++) {

			int startStevc = i == 0 ? 0 : lineDivideIds[i - 1];

			int konc = i == maxI ? words.length : lineDivideIds[i];

			ret[i] = "";

			for (int z = startStevc; z < konc; z++) {
				actString = ret[i];
				actString += words[z] + String_space;
				ret[i] = actString;
			}

			ret[i] = ret[i].trim();
		}

		return ret;
	}
	
	/**
	 * The private constructor sets no Paint, caption or widths, so the copy holds only rows and
	 * fontSize and cannot be reformatted.
	 */
	public CaptionFormat makeCopy() {
		CaptionFormat ret = new CaptionFormat();
		ret.fontSize = fontSize;
		
		for (int i=0; i<rows.size(); i++) {
			String actStr = rows.get(i);
			ret.rows.add(actStr);
		}
		
		return ret;
	}
	
	
}
