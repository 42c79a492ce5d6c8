/*
 * Gives static, typed read and write access to SDK settings, which are kept as text in the
 * SdkSettingsCache and keyed by column name plus an optional client id. Each public overload turns
 * an SdkSetting into its column name and forwards to a private (clientId, columnName) method. The
 * integer, boolean, long and double variants convert to and from text around the two string
 * methods, so every write ends in the cache's setStringSetting. The update family picks a setter
 * from an untyped value's runtime type, fed one by one or from SettingsValues or ContentValues
 * maps.
 */
package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import android.content.ContentValues;
import android.content.Context;

import java.security.InvalidParameterException;

/**
 * Overloads without a clientId pass null as the clientId, so they address the same entries as the
 * clientId overloads called with null.
 */
public class SdkSettingUtil {

    /**
     * Walks the enum values in declaration order and throws InvalidParameterException on the first
     * must-override setting whose stored value, read with a null clientId, is null, empty or
     * whitespace only; settings with mustOverride false are not checked.
     */
    public static void validateMustOverrideSettings(Context context) {
        for (final SdkSetting setting : SdkSetting.values()) {
            if (setting.getMustOverride() && isNullOrWhiteSpace(SdkSettingUtil.getStringSetting(context, setting))) {
                String error = "Uninitialized required SDK Setting " + setting.name();
                throw new InvalidParameterException(error);
            }
        }
    }

    /**
     * Calls equals on the default side, so a null stored value gives false; the comparison is
     * exact text, so a stored "1.0" is not at a default of "1".
     */
    public static boolean isAtDefaultValue(final Context context, final SdkSetting sdkSetting) {
        return sdkSetting.getDefaultValue().equals(getStringSetting(context, sdkSetting));
    }

    public static String getStringSetting(final Context context, final SdkSetting sdkSetting) {
        return getStringSetting(context, null, sdkSetting.getColumnName());
    }

    public static String getStringSetting(final Context context, String columnName) {
        return getStringSetting(context, null, columnName);
    }

    public static String getStringSetting(final Context context, Integer clientId, final SdkSetting sdkSetting) {
        return getStringSetting(context, clientId, sdkSetting.getColumnName());
    }

    /**
     * Every read in this class ends here; the cache is fetched through getInstance(context) on
     * each call rather than held in a field.
     */
    private static String getStringSetting(final Context context, Integer clientId, String columnName) {
        return SdkSettingsCache.getInstance(context).getStringSetting(clientId, columnName);
    }

    public static void setStringSetting(Context context, final SdkSetting sdkSetting, String value) {
        setStringSetting(context, (Integer)null, sdkSetting.getColumnName(), value);
    }

    public static void setStringSetting(Context context, String columnName, String value) {
        setStringSetting(context, (Integer)null, columnName, value);
    }

    public static void setStringSetting(Context context, Integer clientId, final SdkSetting sdkSetting, String value) {
        setStringSetting(context, clientId, sdkSetting.getColumnName(), value);
    }

    /**
     * Every write in this class ends here, after the typed setters have turned their value into
     * text.
     */
    private static void setStringSetting(Context context, Integer clientId, String columnName, String value) {
        SdkSettingsCache.getInstance(context).setStringSetting(context, clientId, columnName, value);
    }

    public static Integer getIntegerSetting(final Context context, final SdkSetting sdkSetting) {
        return getIntegerSetting(context, null, sdkSetting.getColumnName());
    }
    public static Integer getIntegerSetting(final Context context, String columnName) {
        return getIntegerSetting(context, null, columnName);
    }

    public static Integer getIntegerSetting(final Context context, Integer clientId, final SdkSetting sdkSetting) {
        return getIntegerSetting(context, clientId, sdkSetting.getColumnName());
    }

    /**
     * Treats null, the literal text "null" (what setIntegerSetting writes for a null value) and
     * blank text as no value; anything else goes to Integer.parseInt, which throws
     * NumberFormatException on text such as "0.0" or "90.0", so such settings must be read with
     * getDoubleSetting. Example: "90000" gives 90000.
     */
    private static Integer getIntegerSetting(final Context context, Integer clientId, String columnName) {
        String value = SdkSettingUtil.getStringSetting(context, clientId, columnName);
        if (value == null || value.equals("null") || isNullOrWhiteSpace(value))
            return null;
        else
            return Integer.parseInt(value);
    }

    public static void setIntegerSetting(Context context, SdkSetting sdkSetting, Integer value) {
        setIntegerSetting(context, (Integer)null, sdkSetting.getColumnName(), value);
    }

    public static void setIntegerSetting(Context context, String columnName, Integer value) {
        setIntegerSetting(context, (Integer)null, columnName, value);
    }

    public static void setIntegerSetting(Context context, Integer clientId, SdkSetting SdkSetting, Integer value) {
        setIntegerSetting(context, clientId, SdkSetting.getColumnName(), value);
    }

    /**
     * A null Integer is stored as the text "null" rather than removed, and getIntegerSetting maps
     * that text back to null.
     */
    private static void setIntegerSetting(Context context, Integer clientId, String columnName, Integer value) {
        if (value == null)
            setStringSetting(context, clientId, columnName, "null");
        else
            setStringSetting(context, clientId, columnName, Integer.toString(value));
    }


    public static boolean getBooleanSetting(final Context context, final SdkSetting sdkSetting) {
        return getBooleanSetting(context, null, sdkSetting.getColumnName());
    }

    public static boolean getBooleanSetting(final Context context, String columnName) {
        return getBooleanSetting(context, null, columnName);
    }

    public static boolean getBooleanSetting(final Context context, Integer clientId, final SdkSetting sdkSetting) {
        return getBooleanSetting(context, clientId, sdkSetting.getColumnName());
    }

    /**
     * True only when the stored integer is exactly 1: "1" gives true, while "0", "2", "null" or an
     * empty value give false; non-integer text still throws from parseInt.
     */
    private static boolean getBooleanSetting(final Context context, Integer clientId, String columnName) {
        Integer value = SdkSettingUtil.getIntegerSetting(context, clientId, columnName);
        return value != null && value == 1;
    }

    public static void setBooleanSetting(Context context, final SdkSetting sdkSetting, boolean isValue) {
        setBooleanSetting(context, (Integer)null, sdkSetting.getColumnName(), isValue);
    }

    public static void setBooleanSetting(Context context, String columnName, boolean isValue) {
        setBooleanSetting(context, (Integer)null, columnName, isValue);
    }

    public static void setBooleanSetting(Context context, Integer clientId, final SdkSetting sdkSetting, boolean isValue) {
        setBooleanSetting(context, clientId, sdkSetting.getColumnName(), isValue);
    }

    /**
     * Booleans are kept as "1" or "0", so getIntegerSetting can read them as well.
     */
    private static void setBooleanSetting(Context context, Integer clientId, String columnName, boolean isValue) {
        setIntegerSetting(context, clientId, columnName, isValue ? 1 : 0);
    }

    public static long getLongSetting(final Context context, final SdkSetting sdkSetting) {
        return getLongSetting(context, null, sdkSetting.getColumnName());
    }

    public static long getLongSetting(final Context context, String columnName) {
        return getLongSetting(context, null, columnName);
    }

    public static long getLongSetting(final Context context, Integer clientId, final SdkSetting sdkSetting) {
        return getLongSetting(context, clientId, sdkSetting.getColumnName());
    }

    /**
     * Null or blank gives 0, so a missing value cannot be told apart from a stored "0". Unlike
     * getIntegerSetting, the text "null" is not special-cased and reaches Long.parseLong, which
     * throws NumberFormatException for it. Example: "86400000" gives 86400000.
     */
    private static long getLongSetting(final Context context, Integer clientId, String columnName) {
        String value = SdkSettingUtil.getStringSetting(context, clientId, columnName);
        if (value == null || isNullOrWhiteSpace(value))
            return 0;
        else
            return Long.parseLong(value);
    }

    public static void setLongSetting(Context context, SdkSetting sdkSetting, long value) {
        setLongSetting(context, (Integer)null, sdkSetting.getColumnName(), value);
    }

    public static void setLongSetting(Context context, String columnName, long value) {
        setLongSetting(context, (Integer)null, columnName, value);
    }

    public static void setLongSetting(Context context, Integer clientId, SdkSetting sdkSetting, long value) {
        setLongSetting(context, clientId, sdkSetting.getColumnName(), value);
    }

    private static void setLongSetting(Context context, Integer clientId, String columnName, long value) {
        setStringSetting(context, clientId, columnName, Long.toString(value));
    }

    public static double getDoubleSetting(final Context context, final SdkSetting sdkSetting) {
        return getDoubleSetting(context, null, sdkSetting.getColumnName());
    }

    public static double getDoubleSetting(final Context context, String columnName) {
        return getDoubleSetting(context, null, columnName);
    }

    public static double getDoubleSetting(final Context context, Integer clientId, final SdkSetting sdkSetting) {
        return getDoubleSetting(context, clientId, sdkSetting.getColumnName());
    }

    /**
     * Same empty handling as getLongSetting, returning 0.0; integer text parses too, so "15" gives
     * 15.0, while "null" reaches Double.parseDouble and throws.
     */
    private static double getDoubleSetting(final Context context, Integer clientId, String columnName) {
        String value = SdkSettingUtil.getStringSetting(context, clientId, columnName);
        if (value == null || isNullOrWhiteSpace(value))
            return 0.0;
        else
            return Double.parseDouble(value);
    }

    public static void setDoubleSetting(Context context, SdkSetting sdkSetting, double value) {
        setDoubleSetting(context, (Integer)null, sdkSetting.getColumnName(), value);
    }

    public static void setDoubleSetting(Context context, String columnName, double value) {
        setDoubleSetting(context, (Integer)null, columnName, value);
    }

    public static void setDoubleSetting(Context context, Integer clientId, SdkSetting sdkSetting, double value) {
        setDoubleSetting(context, clientId, sdkSetting.getColumnName(), value);
    }

    /**
     * Double.toString writes 1.7 as "1.7" and whole numbers with a fraction, such as "90.0", which
     * getIntegerSetting cannot parse.
     */
    private static void setDoubleSetting(Context context, Integer clientId, String columnName, double value) {
        setStringSetting(context, clientId, columnName, Double.toString(value));
    }

    private static void update(Context context, SdkSetting sdkSetting, Object o) {
        update(context, null, sdkSetting.getColumnName(), o);
    }

    public static void update(Context context, String key, Object o) {
        update(context, null, key, o);
    }

    private static void update(Context context, Integer clientId, SdkSetting sdkSetting, Object o) {
        update(context, clientId, sdkSetting.getColumnName(), o);
    }

    /**
     * Picks the setter from the runtime type: Byte and Short widen to int, Float widens to double,
     * Boolean becomes 1 or 0, and Long keeps its full range. A null value or any other type, such
     * as Character, matches no branch and leaves the setting unchanged without error.
     */
    private static void update(Context context, Integer clientId, String columnName, Object o) {
        if (o instanceof String) {
            setStringSetting(context, clientId, columnName, (String)o);
        } else if (o instanceof Byte) {
            setIntegerSetting(context, clientId, columnName, ((Byte)o).intValue());
        } else if (o instanceof Short) {
            setIntegerSetting(context, clientId, columnName, ((Short)o).intValue());
        } else if (o instanceof Integer) {
            setIntegerSetting(context, clientId, columnName, (Integer)o);
        } else if (o instanceof Long) {
            setLongSetting(context, clientId, columnName, (Long)o);
        } else if (o instanceof Float) {
            // Widening keeps the float's binary rounding, so 0.7f is stored as "0.699999988079071"
            // rather than "0.7".
            setDoubleSetting(context, clientId, columnName, (Float)o);
        } else if (o instanceof Double) {
            setDoubleSetting(context, clientId, columnName, (Double)o);
        } else if (o instanceof Boolean) {
            setBooleanSetting(context, clientId, columnName, (Boolean)o);
        }
    }

    /**
     * Each key is an SdkSetting, so the value lands under that setting's column name with a null
     * clientId.
     */
    public static void update(Context context, SettingsValues settings) {
        for (SdkSetting key : settings.keySet()) {
            update(context, null, key, settings.get(key));
        }
    }

    public static void update(Context context, Integer clientId, SettingsValues settings) {
        for (SdkSetting key : settings.keySet()) {
            update(context, clientId, key, settings.get(key));
        }
    }

    /**
     * ContentValues keys are used as column names without change, so they must match
     * getColumnName, e.g. "minjourneyduration" rather than the enum name for a setting that has
     * its own column name.
     */
    public static void update(Context context, ContentValues settings) {
        for (String key : settings.keySet()) {
            update(context, null, key, settings.get(key));
        }
    }

    public static void update(Context context, Integer clientId, ContentValues settings) {
        for (String key : settings.keySet()) {
            update(context, clientId, key, settings.get(key));
        }
    }

    /**
     * Overwrites only settings whose stored text still equals the enum default, so values already
     * changed keep precedence. Example: with USE_MAPS stored as "1" (its default), a supplied
     * false is written as "0", but a stored "0" is left alone. The comparison is on text, so a
     * stored "1.0" does not count as default.
     */
    public static void updateIfEqualsToDefault(Context context, SettingsValues settingsValues) {
        for (SdkSetting setting : settingsValues.keySet()) {
            String value = getStringSetting(context, setting.getColumnName());
            String defaultValue = setting.getDefaultValue();
            if (value.equals(defaultValue))
                update(context, setting, settingsValues.get(setting));
        }
    }

    /**
     * Alias of update for a single setting with a null clientId; the value's runtime type picks
     * the stored form.
     */
    public static void set(Context context, SdkSetting sdkSetting, Object value) {
        set(context, null, sdkSetting.getColumnName(), value);
    }

    public static void set(Context context, Integer clientId, SdkSetting sdkSetting, Object value) {
        set(context, clientId, sdkSetting.getColumnName(), value);
    }

    private static void set(Context context, Integer clientId, String columnName, Object value) {
        update(context, clientId, columnName, value);
    }

    /**
     * True for null, empty, or text that trim reduces to nothing, that is text made only of
     * characters up to U+0020, such as spaces, tabs and newlines.
     */
    private static boolean isNullOrWhiteSpace(final String text) {
        boolean isNullOrEmptyOrWhitespace = ((text == null) || (text.isEmpty()) || (text.trim().equalsIgnoreCase("")) || (text.length() == 0));
        return isNullOrEmptyOrWhitespace;
    }

    /**
     * Exact, case-sensitive text comparison of the stored value, read with a null clientId,
     * against value; a stored "1" does not match "1.0".
     */
    public static boolean match(Context context, SdkSetting setting, String value) {
        return SdkSettingUtil.getStringSetting(context, setting).equals(value);
    }
}
