/*
 * Builds a result for each frame by creating a fresh instance of the inherited resultType and
 * letting it configure itself from the frame.
 */
package com.branoro.iot.sdk;

public class InstanceResponseParser<Result extends RequestConfigurer>
    extends ParsedRequest<Result>
{

    public InstanceResponseParser(Class<Result> clazz)
    {
        super(clazz);
    }

    @Override
    public Result parse(LanFrame frame)
        throws IllegalAccessException, InstantiationException
    {
        // A null result type makes parse return null, while newInstance needs a public no-argument
        // constructor.
        Class<Result> resultClass = this.resultType;
        if (resultClass != null)
            return (Result)((RequestConfigurer)resultClass.newInstance()).configure(frame);
        else
            return null;
    }
}
