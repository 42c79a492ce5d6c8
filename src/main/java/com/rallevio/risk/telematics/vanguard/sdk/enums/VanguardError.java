/*
 * Error categories looked up by declaration position, so reordering or inserting constants changes
 * which integer maps to which category.
 */
package com.rallevio.risk.telematics.vanguard.sdk.enums;

public enum VanguardError
{
    Unknown,

    Custom,

    ClientKeyInvalid,

    Permissions,

    Session,

    Credentials;

    public static VanguardError fromOrdinal(int n)
    {
        for (VanguardError vgdError : values())
        {
            if (vgdError.ordinal() == n)
            {
                return vgdError;
            }
        }
        // Any integer with no matching ordinal, such as -1 or 6, falls back to Unknown; for
        // example, 3 yields Permissions.
        return Unknown;
    }
}
