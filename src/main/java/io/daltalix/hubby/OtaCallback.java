/*
 * Reports OTA progress to the listener given to Hubby.start: the state arrives as a plain int
 * matching an OtaState getValue, with bytes so far and total bytes.
 */
package io.daltalix.hubby;

public interface OtaCallback {

    public static enum OtaState {
        START       (0),
        ONGOING     (1),
        STOP        (2);

        private int mValue;

        private OtaState( int val ) {
            mValue  = val;
        }

        public int getValue() {
            return mValue;
        }
    }

    void otaProgress(int state /* OtaState */,
                           String deviceName,
                           int bytesSoFar,
                           int totalBytes);
}
