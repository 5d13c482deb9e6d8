/*
 * Base for turning a LanFrame into a result of type resultType. Subclasses implement parse, which
 * may throw the reflective instantiation exceptions.
 */
package com.branoro.iot.sdk;

public abstract class ParsedRequest<Result> {
    public String name;
    public final Class<Result> resultType;

    public abstract Result parse(LanFrame request2) throws IllegalAccessException, InstantiationException;

    public ParsedRequest(Class<Result> resultType) {
        this.resultType = resultType;
    }

    public String getName() {
        return this.name;
    }
}
