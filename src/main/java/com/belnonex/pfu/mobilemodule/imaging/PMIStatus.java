package com.belnonex.pfu.mobilemodule.imaging;

/**
 * Status out-parameter of the imaging calls: 0 OK, 1 failure (nothing usable found), 2 argument
 * error, 3 memory error, 4 internal error, 5 unknown error.
 */
public class PMIStatus {
    private int mStatus;

    public int get() {
        return mStatus;
    }

    public void set(int status) {
        mStatus = status;
    }
}
