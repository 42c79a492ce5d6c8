package com.rallevio.risk.telematics.vanguard.sdk.utils

/**
 * Represents an interface for interacting with REST endpoints in the VanguardSDK.
 * Defines a contract to retrieve JSON data from a given URL.
 */
interface RestAPIWrapper {
    /**
     * Retrieves JSON data from a given endpoint.
     * @param endpoint The REST endpoint to fetch JSON data
     * @param headers Request headers
     * @param timeout URL time out value
     * @return A JSON string or null if the request fails
     */
    fun getJson(endpoint: String, headers: Map<String, String>, timeout: Int): String?
}
