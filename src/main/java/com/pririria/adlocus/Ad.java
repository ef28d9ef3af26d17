package com.pririria.adlocus;

// Common interface of AdLocus ads.
public interface Ad {
    // Sets the listener that is notified about the result of loading this Ad.
    public void setListener(AdListener listener);
}
