/* Stand-in for an outside ad SDK that no registry serves (Smaato SOMA). */
package com.smaato.soma;

public interface ReceivedBannerInterface {
	ErrorCode getErrorCode();
}
