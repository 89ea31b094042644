/*
 * Keeps public copies of a sample's encryption parameters alongside a MediaCodec.CryptoInfo, and
 * setSampleData writes each value into both. The block pattern is passed on through PatternHolder
 * only when K_2.a is at least 24, and the constructor creates that holder under the same check.
 */
package decoder;

import a0.K_2;

import android.media.MediaCodec;

public final class CryptoInfoHolder {
    private final MediaCodec.CryptoInfo cryptoInfo;
    public int[] clearSizes;
    public int[] encryptedSizes;
    public byte[] key;
    public byte[] iv;
    public int subSampleCount;
    public int clearBlocks;
    public int encryptedBlocks;
    public int mode;
    private final PatternHolder patternHolder;

    
    public MediaCodec.CryptoInfo getCryptoInfo() {
        return cryptoInfo;
    }

    
    /**
     * Creates a one-element array shared with cryptoInfo on first use and adds to its first entry;
     * for example, a null array plus 5 gives [5], and a further 3 gives [8]. When the array came
     * from setSampleData, the same array is also cryptoInfo's, so both see the change.
     */
    public void addClearBytes(int clearByteCount) {
        // Adding zero clear bytes would have no effect.
        if (clearByteCount == 0) {
            return;
        }

        if (clearSizes == null) {
            clearSizes = new int[1];
            cryptoInfo.numBytesOfClearData = clearSizes;
        }
        clearSizes[0] += clearByteCount;
    }

    
    public void setSampleData(
            int numSubSamples,
            int[] numBytesOfClearData,
            int[] numBytesOfEncryptedData,
            byte[] key,
            byte[] iv,
            int mode,
            int encryptedBlocks,
            int clearBlocks) {
        this.subSampleCount = numSubSamples;
        this.clearSizes = numBytesOfClearData;
        this.encryptedSizes = numBytesOfEncryptedData;
        this.key = key;
        this.iv = iv;
        this.mode = mode;
        this.encryptedBlocks = encryptedBlocks;
        this.clearBlocks = clearBlocks;

        MediaCodec.CryptoInfo cryptoInfo = this.cryptoInfo;
        cryptoInfo.numSubSamples = numSubSamples;
        cryptoInfo.numBytesOfClearData = numBytesOfClearData;
        cryptoInfo.numBytesOfEncryptedData = numBytesOfEncryptedData;
        cryptoInfo.key = key;
        cryptoInfo.iv = iv;
        cryptoInfo.mode = mode;
        // This matches the constructor's check, so patternHolder is non-null whenever it is used
        // here.
        if (K_2.a >= 24) {
            a0.a_2.e(patternHolder).applyPattern(encryptedBlocks, clearBlocks);
        }
    }

    /**
     * Reuses one Pattern object, setting it to the new block counts and handing it to the
     * CryptoInfo on each call.
     */
    private static final class PatternHolder {

        private final MediaCodec.CryptoInfo cryptoInfo;
        private final MediaCodec.CryptoInfo.Pattern pattern;

        private void applyPattern(int encryptedBlocks, int clearBlocks) {
            pattern.set(encryptedBlocks, clearBlocks);
            cryptoInfo.setPattern(pattern);
        }

        private PatternHolder(MediaCodec.CryptoInfo cryptoInfo) {
            this.cryptoInfo = cryptoInfo;
            // Starts with zero encrypted and zero clear blocks until applyPattern is called.
            pattern = PatternFactory.create(0, 0);
        }
    }
    public CryptoInfoHolder() {
        cryptoInfo = new MediaCodec.CryptoInfo();
        patternHolder = K_2.a >= 24 ? new PatternHolder(cryptoInfo) : null;
    }
}
