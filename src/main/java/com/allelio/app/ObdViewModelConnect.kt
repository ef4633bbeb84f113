/*
 * Runs one complete adapter session. It resets the connection state, opens a transport and
 * initialises the ELM327. It then reads supported PIDs, the VIN, codes, identification and ECUs in
 * that order, and after that polls until an error or cancellation ends the session. Progress is
 * published through initStep, stage and ReadStep records. Cancellation is rethrown on every path,
 * and other exceptions end in FAILED with a message. The finally block stops any recording,
 * finishes the trip and closes the transport however the session ends.
 */
package com.allelio.app

import com.allelio.app.PlatformKt.openTransport
import com.allelio.app.obd.Ecu
import com.allelio.app.obd.EcuNotResponding
import com.allelio.app.obd.Elm327
import com.allelio.app.obd.ObdTimeout
import com.allelio.app.obd.ReadStep
import java.util.concurrent.CancellationException

/* ------------------------- connection ------------------------- */

internal suspend fun ObdViewModel.connect(dev: FoundDevice) {
    conn = ConnState.CONNECTING
    connError = ""
    connDevice = dev
    live.clear()
    voltage = null
    vin = ""

    val t = openTransport(ctx, dev)
    transport = t
    lastElm = null
    connNote = ""
    initStep = ""; stage = ""; ecus = emptyList(); readSteps = emptyList()
    try {
        t.open()
        conn = ConnState.INIT
        // DEMO always uses automatic protocol selection.
        val proto = if (dev.kind == DevKind.DEMO) "0" else settings.protocol
        val e = Elm327(t)
        elm = e; lastElm = e
        e.init(proto) { step -> initStep = step }
        elmVersion = e.version; protocolName = e.protocolName
        stage = str(R.string.stg_sensors)
        supported = e.supportedPids()
        // The status is -1 when no PIDs are supported and 1 otherwise, so 12 supported PIDs give
        // ReadStep("live", 1, 12).
        step(ReadStep("live", if (supported.isEmpty()) -1 else 1, supported.size))
        stage = str(R.string.stg_vin)
        vin = e.vin() ?: ""
        step(ReadStep("vin", if (vin.isEmpty()) -1 else 1, 0, 0, vin))
        // Demo sessions leave the remembered last device untouched.
        if (dev.kind != DevKind.DEMO) updateSettings { it.copy(lastKind = dev.kind.name, lastAddress = dev.address, lastName = dev.name) }
        bindCar(vin)
        stage = str(R.string.stg_codes)
        readCodes(e)
        stage = str(R.string.stg_ident)
        try { readIdent(e) } catch (ce: CancellationException) { throw ce } catch (ignored: Exception) {}   // identification is best-effort
        stage = str(R.string.stg_ecus)
        // The ECU scan is best-effort, so a failure here still lets the session reach CONNECTED.
        try {
            scanEcus(e)
        } catch (ce: CancellationException) {
            throw ce
        } catch (ignored: Exception) {
            // fall back to a single generic ECU when the scan fails
            ecus = listOf(Ecu("", "other", 0))
        }
        stage = ""
        conn = ConnState.CONNECTED
        startTrip()
        pollLoop(e)
    } catch (ce: CancellationException) {
        throw ce
    } catch (ec: EcuNotResponding) {
        conn = ConnState.FAILED
        connError = str(R.string.err_ecu)
    } catch (e: Exception) {
        connNote = "${e.javaClass.simpleName}: ${e.message}"
        // This is read before conn is overwritten. A failure after CONNECTED, during pollLoop,
        // counts as a lost link, and anything earlier counts as a connect failure.
        val lost = conn == ConnState.CONNECTED
        conn = ConnState.FAILED
        connError = str(if (lost) R.string.err_lost else R.string.err_connect)
        // The raw message is appended only to connect failures, and never for timeouts.
        if (!lost && e.message != null && e !is ObdTimeout) connError += "\n(${e.message})"
    } finally {
        // Runs on every exit, including cancellation, so the trip is closed and the transport
        // released.
        if (recording) stopRecording()
        finishTrip()
        elm = null
        t.close()
        transport = null
    }
}
