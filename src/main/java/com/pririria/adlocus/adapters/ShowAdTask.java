package com.pririria.adlocus.adapters;

/**
 * ShowAdTask implements the runnable interface for class AdLocusAdapter. this task
 * is executed in the UI thread.
 *
 */

class ShowAdTask implements Runnable {
	
    private AdLocusAdapter adapter;

    /**
     * Constructs a new ShowAdTask.
     *
     * @param adapter The AdLocusAdapter object which holds logic for
     * displaying Ad.
     */
    public ShowAdTask(AdLocusAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Called by the Handler in UI thread, renders the current Ad View attached
     * to the AdLocusAdapter.
     */
    public void run() {
        // displayAd does nothing if the layout or activity has been released.
        this.adapter.displayAd();
    }
}
