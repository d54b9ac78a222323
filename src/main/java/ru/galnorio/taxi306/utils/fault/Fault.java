/*
 * Describes an error by domain, code, message, string details, a fatal flag and an optional
 * underlying Fault, built through FaultBuilder and convertible to a checked FaultException.
 */
package ru.galnorio.taxi306.utils.fault;

import java.util.HashMap;
import java.util.Map;

public class Fault {

    public final String domain;
    public final String code;
    public final String message;
    public final Map<String, String> details;
    public final boolean isFatal;
    private final Fault reason;

    /**
     * Copies the builder's fields by reference, so the details map stays shared and later detail()
     * calls on the builder still change this Fault.
     */
    public Fault(FaultBuilder builder) {
        this.domain = builder.domain;
        this.code = builder.code;
        this.message = builder.message;
        this.details = builder.details;
        this.isFatal = builder.isFatal;
        this.reason = builder.reason;
    }

    /**
     * Passes the same details map and reason on, so the exception and this Fault share detail
     * entries.
     */
    public FaultException toFaultException() {
        return new FaultException(domain, code, message, details, isFatal,
                reason);
    }

    @Override
    public String toString() {
        // Domain is left out, so code "E1", message "Bad" and detail k=v give "[E1] Bad({k=v})".
        return "[" + code + "] " + message + "(" + details + ")";
    }

    public static class FaultBuilder {

        private boolean isFatal;

        private final String domain;
        private final String code;
        private final Map<String, String> details;


        private String message;
        private Fault reason;

        /**
         * Domain and code are fixed here, and everything else is set through chained calls.
         */
        public static FaultBuilder newInstance(String domain, String code) {
            return new FaultBuilder(domain, code);
        }

        private FaultBuilder(String domain, String code) {
            this.domain = domain;
            this.code = code;
            details = new HashMap<>();
        }

        public FaultBuilder message(String message) {
            this.message = message;
            return this;
        }

        public FaultBuilder detail(String key, String value) {
            details.put(key, value);
            return this;
        }

        public FaultBuilder reason(Fault reason) {
            this.reason = reason;
            return this;
        }

        public Fault build() {
            return new Fault(this);
        }
    }
}
