/*
 * String and stream helpers for blank checks, joining arrays and lists with a separator, splitting
 * delimited text, gzip compression and decompression of text, reading streams into strings or
 * bytes, day-of-month suffixes, and looking up string resources by name. The list joiners convert
 * their items to strings and pass them to joinArrayWithSeparator, and the stream readers replace a
 * blank encoding with UTF-8. Failures while reading, writing or compressing are logged and show up
 * as a null or partial result rather than an exception. decompressStream and convertStreamToString
 * throw IllegalArgumentException on a null stream.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {
    private final static String CLASS_TAG = StringUtils.class.getSimpleName();
    public final static String DEFAULT_STREAM_ENCODING = "UTF-8";


    /**
     * Returns true for null, empty, or text that trims to empty. trim removes every character up
     * to and including space, so "\t\n " counts as blank.
     */
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.isEmpty() || value.trim().equalsIgnoreCase("") || value.length() == 0;
    }


    /**
     * Appends the separator after every value and then cuts the last one off. For example,
     * ["a","b"] with ", " builds "a, b, " and becomes "a, b". An empty array gives "", and null
     * elements appear as "null".
     */
    public static String joinArrayWithSeparator(String[] values, String separator) {
        StringBuilder sb = new StringBuilder(0);
        for (String a : values) {
            sb.append(a).append(separator);
        }
        // drop the separator appended after the last value
        if (values.length > 0) {
            sb.setLength(sb.length() - separator.length());
        }
        return sb.toString();
    }


    public static String joinListWithSeparator(List<String> values, String separator) {
        return joinArrayWithSeparator(values.toArray(Empty.stringArray), separator);
    }


    /**
     * Each value goes through String.valueOf, so 2.0 becomes "2.0" and a null entry becomes
     * "null".
     */
    public static String joinDoubleListWithSeparator(List<Double> values, String separator) {
        String tempArray[] = new String[values.size()];
        int index = 0;

        for (Double value : values) {
            tempArray[index++] = String.valueOf(value);
        }
        return joinArrayWithSeparator(tempArray, separator);
    }


    public static String joinIntegerListWithSeparator(List<Integer> values, String separator) {
        String tempArray[] = new String[values.size()];
        int index = 0;

        for (Integer value : values) {
            tempArray[index++] = String.valueOf(value);
        }
        return joinArrayWithSeparator(tempArray, separator);
    }


    /**
     * split treats delim as a regular expression and drops trailing empty items, so "a,b,," with
     * "," gives [a, b]. The result is a modifiable ArrayList, and null input gives null.
     */
    public static List<String> csvToStringList(String csvString, String delim) {
        return csvString == null ? null : new ArrayList<>(Arrays.asList(csvString.split(delim)));
    }


    public static byte[] createCompressedByteArray(Context context, String content, String encoding) {
        byte[] result = null;
        ByteArrayOutputStream payloadStream = new ByteArrayOutputStream(content.length());
        try {
            GZIPOutputStream gzipStream = new GZIPOutputStream(payloadStream);
            gzipStream.write(content.getBytes(encoding));
            // Closing the gzip stream writes the remaining compressed data and the trailer, so it
            // has to happen before toByteArray. On any exception the result stays null.
            gzipStream.close();
            result = payloadStream.toByteArray();
            payloadStream.close();
        } catch (UnsupportedEncodingException e) {
            VGDLogger.e(CLASS_TAG, "Encoding Exception on Creating Zipped Stream", e);
        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "IO Exception on Creating Zipped Stream", e);
        }
        return result;
    }


    public static String decompressStream(Context context, InputStream responseStream, String encodingType) {
        if (responseStream == null) {
            throw new IllegalArgumentException("Null Stream");
        }
        if (StringUtils.isNullOrWhiteSpace(encodingType)) {
            encodingType = DEFAULT_STREAM_ENCODING;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPInputStream decompressedStream = null;
        String result = null;

        try {
            decompressedStream = new GZIPInputStream(responseStream);
        } catch (IOException e) {
            VGDLogger.e(CLASS_TAG, "Cannot Create GZIP Stream Encoding Type", e);
        }

        if (decompressedStream != null) {
            try {
                // Reads in 17-byte chunks until read returns 0 or -1. If reading fails, whatever
                // was decompressed so far is still decoded.
                byte[] buffer = new byte[17];
                int length = 0;
                while ((length = decompressedStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
            } catch (IOException e) {
                VGDLogger.e(CLASS_TAG, "IO Exception on Reading GZip Stream", e);
            }
            try {
                decompressedStream.close();
                output.close();
            } catch (IOException e) {
                VGDLogger.e(CLASS_TAG, "IO Exception on closing Streams", e);
            }
            try {
                // The bytes are decoded with DEFAULT_STREAM_ENCODING, which is UTF-8.
                result = new String(output.toByteArray(), StringUtils.DEFAULT_STREAM_ENCODING);
            } catch (UnsupportedEncodingException e) {
                VGDLogger.e(CLASS_TAG, "Unknown Encoding Type", e);
            }
        }
        // ensure check for correct json format
        if (result != null && !result.isEmpty() && !result.substring(result.length() - 1).equalsIgnoreCase("}")) {
            result = result + "}";
        }
        return result;
    }


    public static String convertStreamToString(Context context, InputStream stream, String encodingType) {
        String result = null;
        StringBuilder sb = null;

        if (stream == null) {
            throw new IllegalArgumentException("Null Stream");
        }
        if (isNullOrWhiteSpace(encodingType)) {
            encodingType = StringUtils.DEFAULT_STREAM_ENCODING;
        }
        try {
            // readLine strips line terminators and the lines are appended with nothing between
            // them, so "a\nb" comes back as "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encodingType), 8);
            sb = new StringBuilder(0);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The stream is closed only on success; after any exception the method logs and
            // returns null.
            stream.close();
            result = sb.toString();
        } catch (IOException e) {
            result = null;
            VGDLogger.e(CLASS_TAG, "IO Exception on HTTP Content Conversion " + e.toString());
        } catch (Exception e) {
            result = null;
            VGDLogger.e(CLASS_TAG, "Buffer Error whilst converting result " + e.toString());
        }

        return result;
    }


    public static byte[] convertStreamToByteArray(Context context, InputStream stream) {
        ByteArrayOutputStream byteBufferOutput = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;

        try {
            // Copies in 1 KB chunks until the end of the stream. On a read error the bytes
            // gathered so far are returned, and the stream is left open.
            while ((length = stream.read(buffer)) != -1) {
                byteBufferOutput.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            VGDLogger.e(CLASS_TAG, "Error reading from stream", ex);
        }

        return byteBufferOutput.toByteArray();
    }


    public static String getDayNumberSuffix(int day) {
        // Days 11 to 13 take "th" before the last-digit rule applies, so 11 gives "th", 21 gives
        // "st" and 112 gives "nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }


    public static String removeTrailingSlash(String path) {
        // Removes only one slash, so "a//" becomes "a/".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }


    public static String listToString(List<?> list) {
        if (list == null) {
            return null;
        }
        // An empty list yields the text "size = 0". Otherwise the items are joined with newlines,
        // and null items are shown as "null".
        if (list.size() == 0) {
            return "size = 0";
        }
        StringBuilder sb = new StringBuilder(0);
        for (Object obj : list) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append((obj == null ? "null" : obj.toString()));
        }
        return sb.toString();
    }


    public static String getStringByName(Context context, String name, Object... formatArgs) {
        String result = "";
        if (context != null && !StringUtils.isNullOrWhiteSpace(name)) {
            String pkg = context.getPackageName();
            // getIdentifier returns 0 when no string resource has that name, and the result then
            // stays "". A null context or a blank name also leaves it as "".
            int resId = context.getResources().getIdentifier(name, "string", pkg);
            // A call with no format arguments passes an empty array, not null, so the formatting
            // overload of getString is used in that case too.
            if (formatArgs == null) {
                if (resId != 0) {
                    result = context.getString(resId);
                }
            } else {
                if (resId != 0) {
                    result = context.getString(resId, formatArgs);
                }
            }
        }
        return result;
    }
}
