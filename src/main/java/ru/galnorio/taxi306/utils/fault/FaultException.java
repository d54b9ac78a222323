/*
 * Checked exception that mirrors Fault's fields and is created by Fault.toFaultException.
 */
package ru.galnorio.taxi306.utils.fault;

import java.util.Map;

public class FaultException extends Exception {
    public final String domain;
    public final String code;
    public final String message;
    public final Map<String, String> details;
    public final boolean isFatal;
    public final Fault reason;

    /**
     * The implicit super() leaves Throwable's own message null, so the error text is held only in
     * the public message field.
     */
    FaultException(String domain, String code, String message, Map<String, String> details, boolean isFatal, Fault reason){
        this.domain = domain;
        this.code = code;
        this.message = message;
        this.details = details;
        this.isFatal = isFatal;
        this.reason = reason;
    }
}
