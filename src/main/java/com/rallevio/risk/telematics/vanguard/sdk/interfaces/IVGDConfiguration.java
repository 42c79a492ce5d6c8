package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

/**
 * Typed views over one data field. setValue stores a raw Object and set saves it with its JSON
 * string. The getters return wrapper types, not primitives.
 */
public interface IVGDConfiguration
{
    /**
     * Get the String data type from the data field
     *
     * @return The value
     */
    String getStringValue();
    /**
     * Get the Int data type from the data field
     *
     * @return The value
     */
    Integer getIntegerValue();
    /**
     * Get the Long data type from the data field
     *
     * @return The value
     */
    Long getLongValue();
    /**
     * Get the Double data type from the data field
     *
     * @return The value
     */
    Double getDoubleValue();
    /**
     * Get the Boolean data type from the data field
     *
     * @return The value
     */
    Boolean getBooleanValue();

    /**
     * Set the Object data type to the data field
     */
    void setValue(Object data);

    /**
     * Saves the data field and corresponding json string
     */
    void set();
}
