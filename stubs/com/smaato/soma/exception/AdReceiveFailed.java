/* Stand-in for an outside ad SDK that no registry serves (Smaato SOMA). */
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
}
