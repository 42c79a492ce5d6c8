package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

/**
 * IVGDProgressListener
 *
 * Listener that reports progress
 */
public interface IVGDProgressListener {

    /**
     * Called each time progress is reported, with the current value.
     */
    void onProgress(float progress);

}
