package com.allelio.app.obd

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Transporte por TCP (ELM327 Wi-Fi). El socket se crea sobre la red Wi-Fi
 * cuando existe una; si no, se usa un socket normal.
 */
class WifiTransport(private val context: Context, private val host: String, private val port: Int) : StreamTransport() {

    private var socket: Socket? = null

    override suspend fun open() = withContext(Dispatchers.IO) {
        // Preferir la red Wi-Fi para el tráfico.
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val net = cm?.allNetworks?.firstOrNull { n ->
            cm.getNetworkCapabilities(n)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }
        // A socket from the Wi-Fi network's factory is bound to that network. Without one, the
        // default route is used.
        val s = net?.socketFactory?.createSocket() ?: Socket()
        // Fails after 6000 ms. On failure, the socket and the streams are never assigned.
        s.connect(InetSocketAddress(host, port), 6000)
        // Disables Nagle so short commands go out at once.
        s.tcpNoDelay = true
        socket = s
        input = s.getInputStream()
        output = s.getOutputStream()
    }

    override fun close() {
        // Close errors are ignored, so close never throws.
        try { socket?.close() } catch (_: Exception) {}
        socket = null
    }
}
