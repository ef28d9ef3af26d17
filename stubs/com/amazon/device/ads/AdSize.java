/* Stand-in for an outside ad SDK that no registry serves (Amazon mobile ads). */
package com.amazon.device.ads;

public enum AdSize { SIZE_320x50 }
