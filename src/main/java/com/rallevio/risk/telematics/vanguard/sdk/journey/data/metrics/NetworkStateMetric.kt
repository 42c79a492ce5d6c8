package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

/**
 * This class defines the data model for all the metrics around network, connectivity and its state jounrey: the type of the network and the
 * information specific to each such type
 */
data class NetworkStateMetric(val networkType: NetworkType, val transportType: TransportType)
{
	enum class NetworkType
	{
		UNKNOWN, WIFI, V_2G, V_3G, V_4G, V_5G
	}

	/**
	 * Sealed, so a when over transport types can be exhaustive without an else branch.
	 */
	sealed class TransportType
	{
		object VPN : TransportType()
		object UNKNOWN : TransportType()
		// The SSID is nullable, so a WIFI transport may have no known name.
		data class WIFI(val ssid: String?) : TransportType()
		data class MOBILE(val networkOperatorName: String?) : TransportType()

	}
}
