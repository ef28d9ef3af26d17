/* Stand-in for an outside ad SDK that no registry serves (legacy AdMob). */
package com.google.ads;

public interface Ad {
}
