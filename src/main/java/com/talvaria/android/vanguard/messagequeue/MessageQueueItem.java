/*
 * Maps one queued HTTP request between a database row and an object the queue service can send.
 * The Cursor constructor reads the single-letter columns into fields, and toContentValues writes
 * the same columns back, so the two must change together when a column is added. Headers are held
 * as a JSON object containing an array of key/value objects: addHeader builds it and getHeaders
 * flattens it. hasResponseCode decides whether a send counts as delivered.
 */
package com.talvaria.android.vanguard.messagequeue;

import android.content.ContentValues;
import android.database.Cursor;

import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageQueueItem implements MessageQueueService.MessageQueueRequest {
    /**
     * These keys give mHeaders the layout {"headers":[{"headerKey":k,"headerValue":v},...]}, which
     * both addHeader and getHeaders depend on.
     */
    private static final String KEY_HEADERS = "headers";
    private static final String KEY_HEADER_KEY = "headerKey";
    private static final String KEY_HEADER_VALUE = "headerValue";
    /**
     * The id is boxed so that a new item can leave it unset, in which case toContentValues omits
     * "_id".
     */
    private Integer mId;
    private int mUserId;
    private String mPath;
    private String mMethod;
    private JSONObject mHeaders;
    private String mRequest;
    private int mRetriedCount;
    private long mExpires;
    private long mCreated;
    /**
     * A comma-separated list of integer HTTP status codes such as "200, 201", parsed by
     * hasResponseCode.
     */
    private String mExpectedResponseCodes;

    /**
     * Lets subclasses build an item field by field through the protected setters.
     */
    protected MessageQueueItem() {}

    /**
     * A null cursor leaves every field at its default: a null id, zero numbers and null strings. A
     * non-null cursor must be positioned on a row that has every column read here.
     */
    public MessageQueueItem(Cursor cursor) throws JSONException {
        if (cursor != null) {
            this.mId = cursor.getInt(cursor.getColumnIndex("_id"));
            this.mUserId = cursor.getInt(cursor.getColumnIndex("a"));
            this.mPath = cursor.getString(cursor.getColumnIndex("b"));
            this.mMethod = cursor.getString(cursor.getColumnIndex("c"));
            String headers = cursor.getString(cursor.getColumnIndex("d"));
            // A null or blank header column becomes an empty JSON object, while non-blank text
            // that is not valid JSON throws JSONException to the caller.
            this.mHeaders = StringUtils.isNullOrWhiteSpace(headers)
                    ? new JSONObject()
                    : new JSONObject(headers);
            this.mRequest = cursor.getString(cursor.getColumnIndex("e"));
            this.mRetriedCount = cursor.getInt(cursor.getColumnIndex("f"));
            this.mExpires = cursor.getLong(cursor.getColumnIndex("g"));
            this.mCreated = cursor.getLong(cursor.getColumnIndex("h"));
            this.mExpectedResponseCodes = cursor.getString(cursor.getColumnIndex("i"));
        }
    }



    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An unset id is left out of the values, and a set id is written so that the row is kept
        // under the same id.
        if (this.mId != null) {
            values.put("_id", this.mId);
        }
        values.put("a", getUserId());
        values.put("b", getPath());
        values.put("c", getMethod());
        // Headers are stored as JSON text, and a null mHeaders writes a null column value.
        values.put("d", this.mHeaders == null
                ? null
                : this.mHeaders.toString());
        values.put("e", getRequest());
        values.put("f", getRetriedCount());
        values.put("g", getExpires());
        values.put("h", getCreated());
        values.put("i", getmExpectedResponseCodes());
        return values;
    }

    /**
     * Builds one "column:value" line per stored column for log messages; the order follows
     * ContentValues and is not fixed.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(0);
        for (Map.Entry<String, Object> entry : toContentValues().valueSet()) {
            stringBuilder.append(entry.getKey())
                    .append(":")
                    .append(entry.getValue())
                    .append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public int getUserId() {
        return mUserId;
    }

    protected void setUserId(int userId) {
        this.mUserId = userId;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    protected void setPath(String path) {
        this.mPath = path;
    }

    @Override
    public String getMethod() {
        return mMethod;
    }

    protected void setMethod(String method) {
        this.mMethod = method;
    }

    /**
     * Returns a new map each time, and a key repeated in the array keeps only its last value. If
     * mHeaders has no "headers" array, as with the empty object made for a blank column,
     * getJSONArray throws JSONException.
     */
    @Override
    public HashMap<String, String> getHeaders() throws JSONException {
        HashMap<String, String> headerMap = new HashMap<>(0);
        if (this.mHeaders != null) {
            JSONArray headers = this.mHeaders.getJSONArray(KEY_HEADERS);
            if (headers != null) {
                for (int i = 0; i < headers.length(); i++) {
                    JSONObject nodeHeader = headers.getJSONObject(i);
                    // An entry missing either field is skipped rather than failing the whole list.
                    if (nodeHeader != null
                            && nodeHeader.has(KEY_HEADER_KEY)
                            && nodeHeader.has(KEY_HEADER_VALUE)) {
                        headerMap.put(nodeHeader.getString(KEY_HEADER_KEY), nodeHeader.getString(KEY_HEADER_VALUE));
                    }
                }
            }
        }
        return headerMap;
    }

    /**
     * Appends rather than replaces, so adding the same key twice stores two entries and getHeaders
     * later keeps the second.
     */
    protected void addHeader(String key, String value) throws JSONException {
        if (this.mHeaders == null) {
            this.mHeaders = new JSONObject();
        }
        if (!this.mHeaders.has(KEY_HEADERS)) {
            this.mHeaders.put(KEY_HEADERS, new JSONArray());
        }

        JSONObject header = new JSONObject();
        header.put(KEY_HEADER_KEY, key);
        header.put(KEY_HEADER_VALUE, value);

        JSONArray headers = this.mHeaders.getJSONArray(KEY_HEADERS);
        headers.put(header);
    }

    @Override
    public String getRequest() {
        return mRequest;
    }

    protected void setRequest(String request) {
        this.mRequest = request;
    }

    @Override
    public int getRetriedCount() {
        return mRetriedCount;
    }

    public void setRetriedCount(int retriedCount) {
        this.mRetriedCount = retriedCount;
    }

    @Override
    public long getExpires() {
        return mExpires;
    }

    protected void setExpires(long expires) {
        this.mExpires = expires;
    }

    @Override
    public long getCreated() {
        return mCreated;
    }

    protected void setCreated(long created) {
        this.mCreated = created;
    }

    private String getmExpectedResponseCodes() {
        return mExpectedResponseCodes;
    }

    protected void setmExpectedResponseCodes(String expectedResponseCodes) {
        this.mExpectedResponseCodes = expectedResponseCodes;
    }

    /**
     * For example, "200, 204" splits to ["200", " 204"]; the trim lets " 204" parse, so a code of
     * 204 returns true and 500 returns false. Every entry must be an integer, or Integer.parseInt
     * throws NumberFormatException.
     */
    public boolean hasResponseCode(int code) {
        String[] codes = mExpectedResponseCodes.split(",");
        for (int i = 0; i < codes.length; i++) {
            if (Integer.parseInt(codes[i].trim()) == code) {
                return true;
            }
        }
        return false;
    }
}
