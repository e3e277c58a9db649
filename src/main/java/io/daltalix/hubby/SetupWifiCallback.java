package io.daltalix.hubby;

import java.util.List;

public interface SetupWifiCallback {
    /**
     * setupState receives these values as plain ints, so keep the numbers fixed. For example, 5
     * must stay TIMED_OUT_NOT_AVAILABLE and 9 must stay FAILED.
     */
    public enum SetupWifiState {
        START                       (0),
        AVAILABLE                   (1),
        CONNECTED                   (2),
        DONE                        (3),
        CANCELLED                   (4),
        TIMED_OUT_NOT_AVAILABLE     (5),
        TIMED_OUT_CONNECT           (6),
        TIMED_OUT_COMMUNICATING     (7),
        TIMED_OUT                   (8),
        FAILED                      (9);

        private int mValue;
        private SetupWifiState(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
    }

    public void    wifiListResult(String accountId, List<WifiSSIDEntry> wifiSSIDList);
    /**
     *
     * \brief Reports the setup state
     *
     * Refer to the enum SetupWifiState for the values
     *
     * \param accountId  An accountId of a hub or wifi module
     * \param setupState One of the enums in the SetupWifiState
     */
    public void    setupState(String accountId, int /* SetupWifiState */ setupState);

    public boolean writeAttribute(String accountId, int attributeId, String type, String value);

}
