/*
 * Collects one object's fields in a single buffer. The constructor writes the class name and
 * opening brace, each append adds one field, and toString adds the closing brace to a copy, so
 * appends may continue after it.
 */
package com.ixnolin.ebank.mobilebanking.api.utilites;

/**
 * Builds "SimpleName{\n\t name='value',\n\t ...}" for a DTO's toString. A null value prints as
 * null; any other value through String.valueOf.
 */
public class ModernToStringBuilderImpl {

    private final StringBuilder buffer = new StringBuilder();
    /**
     * Keeps the comma off the first field. For example, appending id 5 and then a null name gives
     * Dto{\n\t id='5',\n\t name=null}.
     */
    private boolean first = true;

    public ModernToStringBuilderImpl(Object object) {
        buffer.append(object == null ? "null" : object.getClass().getSimpleName()).append('{');
    }

    public ModernToStringBuilderImpl append(String name, Object value) {
        if (!first)
            buffer.append(',');
        first = false;
        buffer.append("\n\t ").append(name).append('=');
        if (value == null)
            buffer.append("null");
        else
            buffer.append('\'').append(String.valueOf(value)).append('\'');
        return this;
    }

    @Override
    public String toString() {
        return buffer.toString() + '}';
    }
}
