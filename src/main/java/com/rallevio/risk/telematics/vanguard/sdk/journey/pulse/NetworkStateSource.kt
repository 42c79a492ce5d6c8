/*
 * Emits a NetworkStateMetric each time the NetworkChecker callback fires, pairing a cellular
 * generation with the active transport. Collecting the flow registers one callback with the
 * NetworkChecker instance for this context, and cancelling unregisters that same callback object.
 * Each callback ignores the Network it receives and reads the current state again through
 * checkNetwork. That method queries telephony, connectivity and Wi-Fi services, and convert maps
 * the raw telephony code to a generation.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.pulse

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.NetworkStateMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.NetworkStateMetric.NetworkType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.NetworkStateMetric.TransportType
import com.talvaria.android.vanguard.utils.NetworkChecker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class NetworkStateSource(val context: Context) : PulseSource<NetworkStateMetric>{

    override fun getPulseSource(): Flow<NetworkStateMetric> = callbackFlow {
        // The Network argument is unused because checkNetwork reads the active network itself.
        val callback =
            NetworkChecker.Callback { _: Network ->
                checkNetwork { networkStateMetric ->
                    trySend(networkStateMetric)
                }
            }
        NetworkChecker.getInstance(context).registerCallback(callback)
        // Unregistering needs the same callback instance that was registered, which is why it is
        // held in a local.
        awaitClose {
            NetworkChecker.getInstance(context)
                .unRegisterCallback(callback)
        }
    }


    /**
     * Reads the current state synchronously and calls the lambda exactly once per call.
     */
    private fun checkNetwork(onNetworkStateMetricChanged: (NetworkStateMetric) -> Unit) {
        val telephonyManager =
            this.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Without READ_PHONE_STATE the generation is reported as UNKNOWN and the telephony type is
        // not queried.
        val networkType = if (ContextCompat.checkSelfPermission(
                this.context,
                Manifest.permission.READ_PHONE_STATE
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Above API 23 the data network type is read; on older levels the general network type
            // is read.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                telephonyManager.dataNetworkType
            } else {
                telephonyManager.networkType
            }
        } else {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        val connectivityManager =
            this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = connectivityManager?.activeNetwork
        // If the connectivity service or the active network is missing, the capabilities are null
        // and the transport stays UNKNOWN.
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)
        var transportType: TransportType =
            TransportType.UNKNOWN
        // The checks run in the order cellular, Wi-Fi, VPN, so a later match overrides an earlier
        // one: a VPN over Wi-Fi reports VPN, and Wi-Fi with cellular also up reports WIFI when
        // connectionInfo is not null.
        if (networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                transportType = TransportType.MOBILE(telephonyManager.networkOperatorName)
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                val wifiManager =
                    context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                val info = wifiManager?.connectionInfo
                if (info != null) {
                    // Any double quotes around the SSID are stripped, so a quoted name is stored
                    // without them; a null SSID stays null.
                    transportType =
                        TransportType.WIFI(info.ssid?.replace("\"", ""))
                }
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                transportType = TransportType.VPN
            }
        }
        val newNetworkType: NetworkType = convert(networkType)
        onNetworkStateMetricChanged(NetworkStateMetric(newNetworkType, transportType))
    }

    /**
     * Maps a telephony network code to a generation; for example, NETWORK_TYPE_HSPAP gives V_3G
     * and NETWORK_TYPE_NR gives V_5G, and any code not listed gives UNKNOWN.
     */
    private fun convert(networkType: Int): NetworkType =
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_CDMA -> NetworkType.V_2G
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD -> NetworkType.V_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkType.V_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkType.V_5G
            TelephonyManager.NETWORK_TYPE_UNKNOWN -> NetworkType.UNKNOWN
            else -> NetworkType.UNKNOWN
        }

}
