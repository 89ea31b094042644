/*
 * Finds a text size and line breaks that make a string fit a pixel width, measured with the given
 * Paint. fit either tries 1 to maxWords lines in turn, shrinking the size one step at a time until
 * every line fits, or, for maxWords of 0 or less, wraps words greedily at a single size. Results
 * are left in textSize, lines and fittedLineCount. copy takes a snapshot of textSize and lines.
 */
package app.editor;

import android.graphics.Paint;

import org.apache.commons.text.WordUtils;

import java.util.ArrayList;

public class TextFitter {

    public String text;
    private int maxLines;
    private int forcedMaxLoops;

    public float startSize;
    public float maxSize;
    public float textSize=0f;
    public float step;
    public int fittedLineCount;

    private Paint paint;
    private int width;

    /**
     * Used only by copy; it leaves text, paint and width unset, so the copy carries results only.
     */
    private TextFitter(){
        forcedMaxLoops=0;
        requestedLines=1;
        fittedLineCount=1;
        lines = new ArrayList();
    }

    public TextFitter(String text, float textSize, int maxLines, int width, Paint paint){
        requestedLines=1;
        fittedLineCount=1;
        // Sizes move in steps of one twentieth of the base size, and fitting starts maxLines steps
        // above it: a base of 40 with 3 lines gives step 2 and startSize 46. Forced fitting may
        // shrink up to maxLines+21 times.
        this.step = textSize/20f;
        this.maxLines = maxLines;
        this.text = text;
        this.startSize = textSize+maxLines*step;
        this.maxSize = startSize;
        this.width = width;
        this.paint = paint;
        this.forcedMaxLoops=maxLines+22;
        lines = new ArrayList();
    }

    private ArrayList toList(String[] array){
        ArrayList list = new ArrayList();
        for (int i=0; i<array.length; i++){
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Greedy wrap at one size, startSize-step. From each starting word it tries all remaining
     * words and drops the last one until the line fits the width or holds a single word; a single
     * word is kept even if too wide. At most 100 lines are built, and they are appended to lines
     * without clearing it.
     */
    private void wrapWords() {
        String[] words = text.split(" ");
        textSize = startSize-step;
        paint.setTextSize(textSize);

        int maxNumberOfWords = words.length;

        ArrayList resultLines = new ArrayList();

        int fromi = 0;
        int toi = maxNumberOfWords;

        for (int z = 0; z<100; z++){
            if (fromi == maxNumberOfWords){
                break;
            }
            boolean doesFit = false;

            while (!doesFit){
                String line = joinWords(words, fromi, toi);
                if ((toi-fromi==1 || paint.measureText(line) <= width)){
                    doesFit = true;
                }
                else {
                    doesFit = false;
                }

                if (doesFit) {
                    resultLines.add(line);
                    fromi = toi;
                    toi = maxNumberOfWords;
                }
                else{
                    toi--;
                }
            }
        }

        lines.addAll(resultLines);
    }

    public ArrayList lines;

    /**
     * Splits the text into maxWords lines and tries smaller sizes, one step per try: two tries
     * normally, forcedMaxLoops-1 when forced. On success it stores the size, the lines and the
     * line count; on failure those fields keep their earlier values. maxSize follows only the
     * first two tries, which is what isResized compares against.
     */
    private boolean fitLines(int maxWords, boolean forceFit){
        float resizing = startSize;

        int totalWords = text.split(" ").length;
        // With fewer words than requested lines, it does a forced fit with the word count as the
        // line count instead, and returns false so fit keeps looping.
        if (totalWords < maxWords){
            fitLines(totalWords, true);
            return false;
        }

        int maxLoops=3;
        if (forceFit){
            maxLoops=forcedMaxLoops;
        }

        String[] maxWordLines = splitIntoLines(maxWords);
        int linesNum = maxWordLines.length;

        float[] lineWidths = new float[linesNum];
        boolean canFit = false;

        for (int i=1; i<maxLoops; i++){
            resizing = resizing - step;
            if (i<3)
                maxSize = resizing;
            paint.setTextSize(resizing);

            canFit = true;
            // check if it fits
            for (int k=0; k<maxWordLines.length; k++){
                String s = maxWordLines[k];
                lineWidths[k] = paint.measureText(s);
                if (lineWidths[k] > width){
                    canFit = false;
                    break;
                }
            }
            if (canFit){
                textSize = resizing;
                lines = toList(maxWordLines);
                fittedLineCount = maxWordLines.length;
                break;
            }

        }
        return canFit;
    }

    private int maxWordLength(String[] words){
        int max = 0;
        for (int i=0; i<words.length; i++){
            String word = words[i];
            if (word.length()>max){
                max = word.length();
            }
        }
        return max;
    }

    private String joinWords(String[] words, int fromi, int toi){
        if (words.length==0){
            return "";
        }
        if (fromi>=toi){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i=fromi; i<toi; i++){
            sb.append(words[i]);
            if (i != toi-1){
                sb.append(" ");
            }
        }
        String line = sb.toString();
        return line;
    }

    /**
     * Wraps with WordUtils at a width in characters, widening it until there are at most maxWords
     * lines. Starting no lower than the longest word keeps words whole. Example: "the quick brown
     * fox jumps" (25 chars) with maxWords 2 starts at 13 and widens by ceil(1.25)=2. Width 13
     * gives 3 lines, and width 15 gives "the quick brown" and "fox jumps".
     */
    private String[] splitIntoLines(int maxWords){
        String[] words = text.split(" ");
        int wordsCount = words.length;
        if (wordsCount <= 1){
            return new String[]{text};
        }
        if (wordsCount < maxWords){
            return splitIntoLines(wordsCount);
        }

        String[] result = new String[maxWords];
        int longestWord = maxWordLength(words);

        float averageLength = text.length()/(float)maxWords;
        int wordLengthEstimate = (int)Math.ceil(averageLength);
        int halfAverageLength = (int)Math.ceil(averageLength/10f);
        if (halfAverageLength < 1) {
            halfAverageLength = 1;
        }
        if (longestWord > wordLengthEstimate){
            wordLengthEstimate = longestWord;
        }


        int lineNum = Integer.MAX_VALUE;
        int loopCount = 0;
        while (lineNum > maxWords){
            String stringWrapped = WordUtils.wrap(text, wordLengthEstimate);
            result = stringWrapped.split("\n");
            lineNum = result.length;
            wordLengthEstimate += halfAverageLength;

            loopCount ++;
            // After 51 wraps the last split is returned, even if it still has more than maxWords
            // lines.
            if (loopCount > 50){
                break;
            }
        }

        return result;
    }

    public int requestedLines=1;

    /**
     * Tries line counts from 1 up to maxWords and stops at the first that fits without forcing.
     * Only the last count is allowed to shrink further.
     */
    public void fit(int maxWords){
        this.requestedLines = maxWords;

        if (maxWords > 0) {
            for (int i = 1; i <= maxWords; i++) {
                boolean doesFit = false;

                if (i == maxWords) {
                    doesFit = fitLines(i, true);
                } else {
                    doesFit = fitLines(i, false);

                    if (doesFit) {
                        break;
                    }
                }
            }
        }
        else{
            wrapWords();
        }
    }

    /**
     * True when the chosen size is below the size reached by the first two tries. With startSize
     * 46 and step 2, fitting at 44 or 42 is not a resize, but fitting at 40 is.
     */
    public boolean isResized(){
        return !(textSize == maxSize);
    }

    /**
     * Lines are added to the copy's own list, so later changes to this fitter's list do not reach
     * the copy.
     */
    public TextFitter copy(){
        TextFitter f = new TextFitter();
        f.textSize = textSize;
        for (int i=0; i<lines.size(); i++){
            String text = (String)lines.get(i);

            f.lines.add(text);
        }
        return f;
    }
}
