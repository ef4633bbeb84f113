package com.allelio.app

import android.app.Application
import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.allelio.app.obd.AccelTimer
import com.allelio.app.obd.BatteryCheck
import com.allelio.app.obd.CarFacts
import com.allelio.app.obd.CarIdent
import com.allelio.app.obd.Diagnosis
import com.allelio.app.obd.DtcDb
import com.allelio.app.obd.DtcInfo
import com.allelio.app.obd.DtcOnline
import com.allelio.app.obd.Ecu
import com.allelio.app.obd.Elm327
import com.allelio.app.obd.Finding
import com.allelio.app.obd.ObdTransport
import com.allelio.app.obd.OnlineDtc
import com.allelio.app.obd.Pids
import com.allelio.app.obd.ReadStep
import com.allelio.app.obd.Readiness
import com.allelio.app.obd.TestResult
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The app's state and actions: stored data and settings, the adapter connection and everything
 * read through it. Screens read its Compose state and call its functions.
 */
class ObdViewModel(app: Application) : AndroidViewModel(app) {

    val ctx: Context get() = getApplication<Application>()

    /* ------------------------- stored data ------------------------- */

    var data by mutableStateOf(Storage.load(ctx))
        private set
    val settings: Settings get() = data.settings
    val activeCar: Car? get() = data.cars.find { it.id == settings.activeCarId }

    private val saving = Mutex()

    /** Changes the stored data and writes it to data.json in the background. */
    fun update(f: (AppData) -> AppData) {
        synchronized(this) { data = f(data) }
        // Each write takes the newest data, so a late write never puts back an older state. The
        // write also runs after the scope is cancelled, e.g. from connect's finally.
        viewModelScope.launch(NonCancellable) { saving.withLock { saveSnapshot(data) } }
    }

    fun updateSettings(f: (Settings) -> Settings) = update { it.copy(settings = f(it.settings)) }

    private val eventQueue = Channel<String>(Channel.BUFFERED)

    /** Short messages, each shown once as a toast; kept while nothing collects. */
    val events: Flow<String> = eventQueue.receiveAsFlow()

    private fun event(@StringRes id: Int) { eventQueue.trySend(str(id)) }

    /** Text in the app language, which below API 33 only the wrapped context carries. */
    fun str(@StringRes id: Int, vararg args: Any): String = AppLocale.wrap(ctx).getString(id, *args)

    /* ------------------------- connection ------------------------- */

    var conn by mutableStateOf(ConnState.IDLE)
        internal set
    var connError by mutableStateOf("")
        internal set
    var connDevice by mutableStateOf<FoundDevice?>(null)
        internal set
    /** Exception of the last failure, for the connection log. */
    var connNote by mutableStateOf("")
        internal set
    internal var transport: ObdTransport? = null
    internal var elm: Elm327? = null
    /** The last session's adapter, kept after it ends for its log. */
    var lastElm: Elm327? = null
        internal set
    /** Protocol code being tried while the adapter starts. */
    var initStep by mutableStateOf("")
        internal set
    var stage by mutableStateOf("")
        internal set
    var elmVersion by mutableStateOf("")
        internal set
    var protocolName by mutableStateOf("")
        internal set
    var supported by mutableStateOf(emptySet<Int>())
        internal set
    var vin by mutableStateOf("")
        internal set
    var ecus by mutableStateOf(emptyList<Ecu>())
        internal set
    var readSteps by mutableStateOf(emptyList<ReadStep>())
        internal set
    var requestsPerSec by mutableStateOf(0)
        private set

    val isDemo: Boolean get() = connDevice?.kind == DevKind.DEMO

    /** An adapter saved by an earlier connection can be reconnected without the list. */
    val canQuickConnect: Boolean
        get() = settings.lastAddress.isNotEmpty() && DevKind.values().any { it.name == settings.lastKind }

    private var job: Job? = null

    /** Adapter access between polls: one command sequence at a time. */
    private val bus = Mutex()

    /** Connects to [dev], ending any session first so its cleanup cannot touch the new one. */
    fun connectTo(dev: FoundDevice) {
        val old = job
        job = viewModelScope.launch {
            old?.cancelAndJoin()
            connect(dev)
        }
    }

    fun quickConnect() {
        if (!canQuickConnect || conn == ConnState.CONNECTING || conn == ConnState.INIT) return
        val s = settings
        connectTo(FoundDevice(s.lastName, s.lastAddress, DevKind.valueOf(s.lastKind), true, 0))
    }

    /** Ends the session or the set-up in progress; connect's finally closes the transport. */
    fun disconnect() {
        job?.cancel()
        job = null
        conn = ConnState.IDLE
        stage = ""
        initStep = ""
    }

    fun dismissError() {
        connError = ""
        if (conn == ConnState.FAILED) conn = ConnState.IDLE
    }

    /** The last session's log for the connection screen: phone, adapter, failure, then the exchanges. */
    fun connLog(): String = listOf(PlatformKt.platformInfo(), elmVersion, connNote, lastElm?.logText().orEmpty())
        .filter { it.isNotEmpty() }.joinToString("\n")

    internal fun step(s: ReadStep) {
        readSteps = readSteps.filter { it.key != s.key } + s
    }

    /**
     * Runs [block] on the connected adapter between two polls. False, and nothing runs, without a
     * connection; a failure shows [failText] when given. [done] runs at the end in any case.
     */
    private fun onBus(@StringRes failText: Int = 0, done: () -> Unit = {}, block: suspend (Elm327) -> Unit): Boolean {
        val e = elm
        if (e == null || conn != ConnState.CONNECTED) return false
        viewModelScope.launch {
            try {
                bus.withLock { block(e) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (ignored: Exception) {
                if (failText != 0) event(failText)
            } finally {
                done()
            }
        }
        return true
    }

    /* ------------------------- live data ------------------------- */

    /** Latest value of each polled PID with its recent history. */
    val live = mutableStateMapOf<Int, PidValue>()
    var voltage by mutableStateOf<Double?>(null)
        internal set

    /** RPM, speed, coolant, load, fuel level, MAF, fuel rate and distance since codes cleared. */
    private val basePids = listOf(0x0C, 0x0D, 0x05, 0x04, 0x2F, 0x10, 0x5E, 0x31)
    private var screenPids: List<Int> = emptyList()

    /** Extra PIDs the screen on show needs; the last call wins. */
    fun setScreenPids(pids: List<Int>) {
        screenPids = pids
    }

    /** Fuel flow in L/h: the fuel-rate PID, else petrol MAF (air-fuel 14.7, 740 g per litre). */
    fun fuelLph(): Double? = live[0x5E]?.value
        ?: live[0x10]?.value?.takeIf { !isDiesel }?.let { it * 3600.0 / (14.7 * 740.0) }

    private fun put(pid: Int, bytes: IntArray) {
        val v = Pids.get(pid)?.decode?.invoke(bytes) ?: return
        live[pid] = PidValue(v, ((live[pid]?.history ?: emptyList()) + v.toFloat()).takeLast(60))
    }

    /** Polls until the link fails or the session is cancelled. */
    internal suspend fun pollLoop(e: Elm327) {
        raised.clear()
        battPhase = BattPhase.IDLE
        var count = 0
        var since = System.currentTimeMillis()
        var last = since
        while (true) {
            // While a run is timed only speed is read, so its samples come as fast as possible.
            val pids = (if (accelOn) listOf(0x0D) else basePids + settings.favorites + screenPids)
                .distinct().filter { it in supported && Pids.get(it) != null }
            bus.withLock {
                for (part in pids.chunked(6)) {
                    val multi = e.mode01Multi(part)
                    if (multi != null) {
                        count++
                        multi.forEach { (pid, b) -> put(pid, b) }
                    } else for (pid in part) {
                        count++
                        e.mode01(pid)?.let { put(pid, it) }
                    }
                }
                if (!accelOn) {
                    count++
                    voltage = e.voltage()
                }
            }
            val now = System.currentTimeMillis()
            onSample(now, (now - last) / 1000.0)
            last = now
            if (now - since >= 1000) {
                requestsPerSec = (count * 1000 / (now - since)).toInt()
                count = 0
                since = now
            }
            if (pids.isEmpty()) delay(500)
        }
    }

    private fun onSample(now: Long, dt: Double) {
        val speed = live[0x0D]?.value
        val rpm = live[0x0C]?.value
        if (tripActive) {
            if (speed != null) {
                tripKm += speed * dt / 3600.0
                if (speed > 1.0) tripDriveSec += dt
                tripMax = maxOf(tripMax, speed)
            }
            fuelLph()?.let { tripLiters += it * dt / 3600.0 }
            if (now - tripSaved >= 30_000) {
                tripSaved = now
                storeTrip(now)
            }
        }
        if (accelOn && speed != null) {
            accel.feed(speed, now)?.let { r ->
                val car = settings.activeCarId
                update { it.copy(perf = it.perf + PerfRun(now, car, r.t60, r.t100, r.t60to100, r.t400, r.v400)) }
            }
            accelState = accel.state
            accelElapsed = accel.elapsed
        }
        if (battPhase != BattPhase.IDLE) battSample(now, rpm)
        checkAlarms(now, rpm)
        if (recording) recordRow(now)
    }

    /* ------------------------- trip ------------------------- */

    var tripActive by mutableStateOf(false)
        private set
    var tripStart by mutableStateOf(0L)
        private set
    var tripKm by mutableStateOf(0.0)
        private set
    var tripLiters by mutableStateOf(0.0)
        private set
    var tripDriveSec by mutableStateOf(0.0)
        private set
    private var tripMax = 0.0
    private var tripCar = ""
    private var tripSaved = 0L

    internal fun startTrip() {
        tripStart = System.currentTimeMillis()
        tripKm = 0.0
        tripLiters = 0.0
        tripDriveSec = 0.0
        tripMax = 0.0
        tripCar = settings.activeCarId
        tripSaved = tripStart
        tripActive = true
    }

    /** Stores the running trip under its start time, replacing the copy stored before. */
    private fun storeTrip(end: Long) {
        val trip = Trip(tripStart, end, tripKm, tripLiters, tripMax, tripCar)
        update { d -> d.copy(trips = d.trips.filter { it.start != trip.start } + trip) }
    }

    internal fun finishTrip() {
        if (!tripActive) return
        tripActive = false
        // A session without distance leaves no trip.
        if (tripKm > 0.0) storeTrip(System.currentTimeMillis())
        else update { d -> d.copy(trips = d.trips.filter { it.start != tripStart }) }
    }

    /* ------------------------- alarms ------------------------- */

    class Alarm(val text: String)

    var alarm by mutableStateOf<Alarm?>(null)
        private set
    /** Alarms already raised this session, so a dismissed one does not come back at every poll. */
    private val raised = mutableSetOf<Int>()
    private var runningSince = 0L

    private fun checkAlarms(now: Long, rpm: Double?) {
        val coolant = live[0x05]?.value
        if (coolant != null && coolant >= settings.alarmCoolant) raise(R.string.alarm_overheat)
        // Charging is judged once the engine has run for 10 s, past the dip of the start.
        if (rpm == null || rpm < 500) {
            runningSince = 0L
            return
        }
        if (runningSince == 0L) runningSince = now
        val v = voltage ?: return
        if (now - runningSince < 10_000) return
        when (BatteryCheck.chargeLevel(v)) {
            3 -> raise(R.string.alarm_volt_high)
            2 -> raise(R.string.alarm_charge)
        }
    }

    private fun raise(@StringRes text: Int) {
        if (!settings.alarms || !raised.add(text)) return
        alarm = Alarm(str(text))
        PlatformKt.platformBeep(ctx)
    }

    fun dismissAlarm() {
        alarm = null
    }

    /* ------------------------- recording ------------------------- */

    var recording by mutableStateOf(false)
        private set
    private val recText = StringBuilder()
    private var recPids: List<Int> = emptyList()
    private var recStart = 0L

    /** Starts a CSV of the favourite sensors, one row per poll. */
    fun startRecording() {
        if (conn != ConnState.CONNECTED || recording) return
        recPids = settings.favorites.filter { it in supported }
        recStart = System.currentTimeMillis()
        recText.clear().append("time_s")
        recPids.forEach { pid -> recText.append(",\"").append(Pids.get(pid)?.let { str(it.name) } ?: pid).append('"') }
        recText.append('\n')
        recording = true
    }

    private fun recordRow(now: Long) {
        recText.append(String.format(Locale.US, "%.2f", (now - recStart) / 1000.0))
        recPids.forEach { pid ->
            recText.append(',').append(live[pid]?.value?.let { String.format(Locale.US, "%.3f", it) } ?: "")
        }
        recText.append('\n')
    }

    /** Ends the recording and saves it to Downloads; it does not wait, so a cancelled session still saves. */
    fun stopRecording() {
        if (!recording) return
        recording = false
        val text = recText.toString()
        val name = "allelio-" + Exporter.stamp() + ".csv"
        viewModelScope.launch(NonCancellable) {
            val file = saveRecording(name, text)
            if (file != null) addFile(file)
            event(if (file != null) R.string.saved_downloads else R.string.save_failed)
        }
    }

    /* ------------------------- codes ------------------------- */

    var stored by mutableStateOf(emptyList<String>())
        private set
    var pending by mutableStateOf(emptyList<String>())
        private set
    var permanent by mutableStateOf(emptyList<String>())
        private set
    /** Codes in the car's own (non-CAN) memory that mode 03 did not report. */
    var archive by mutableStateOf(emptyList<String>())
        private set
    var dtcBusy by mutableStateOf(false)
        private set
    var lastScan by mutableStateOf(0L)
        private set
    var findings by mutableStateOf(emptyList<Finding>())
        private set
    var readiness by mutableStateOf<Readiness?>(null)
        private set
    val isDiesel: Boolean get() = readiness?.compression == true || activeCar?.spec?.fuel == "diesel"
    /** Online details by code, for the codes loaded so far. */
    val online = mutableStateMapOf<String, OnlineDtc>()
    var onlineBusy by mutableStateOf(false)
        private set
    /** Freeze-frame values by PID; null until read. */
    var freeze by mutableStateOf<Map<Int, Double>?>(null)
        private set

    private val freezePids = listOf(0x04, 0x05, 0x06, 0x07, 0x0B, 0x0C, 0x0D, 0x0F, 0x11)

    private fun brand(): String = DtcDb.brandOf(vin.ifEmpty { activeCar?.vin.orEmpty() }) ?: ""

    /** The code's name, severity and causes in the app language. */
    internal fun dtcInfo(code: String): DtcInfo =
        DtcDb.info(code, Lang.code, brand().ifEmpty { null }, activeCar?.spec?.fuel != "diesel")

    internal suspend fun readCodes(e: Elm327) {
        dtcBusy = true
        try {
            val s = e.dtcs(0x03)
            val p = e.dtcs(0x07)
            val perm = e.dtcs(0x0A)
            step(ReadStep("obd", if (s.isEmpty() && p.isEmpty()) 0 else 1, s.size + p.size))
            val kwp = e.kwpDtcs()
            val arch = kwp?.keys?.filter { it !in s }.orEmpty()
            if (kwp != null) step(ReadStep("kwp", if (kwp.isEmpty()) 0 else 1, kwp.size - arch.size, arch.size))
            val r = e.readiness(activeCar?.spec?.fuel == "diesel")
            val car = settings.activeCarId
            val before = data.scans.lastOrNull { it.carId == car }
            stored = s
            pending = p
            permanent = perm
            archive = arch
            readiness = r
            // Diagnosis judges charging with the engine running, so it takes RPM.
            findings = Diagnosis.analyze(s, p, live[0x0C]?.value, voltage, live[0x05]?.value, DtcDb.brandOf(vin))
            lastScan = System.currentTimeMillis()
            update { it.copy(scans = it.scans + ScanRecord(lastScan, car, s, p, r?.milOn == true, arch)) }
            if (before != null && (s + p).any { it !in before.stored && it !in before.pending }) raise(R.string.alarm_new_code)
            loadOnline((s + p + perm + arch).distinct())
        } finally {
            dtcBusy = false
        }
    }

    fun scanCodes() {
        if (dtcBusy) return
        dtcBusy = onBus(R.string.err_read, { dtcBusy = false }) { readCodes(it) }
    }

    /** Clears the codes, then reads them again. */
    fun clearCodes() {
        if (dtcBusy) return
        dtcBusy = onBus(R.string.cleared_fail, { dtcBusy = false }) { e ->
            val ok = e.clearDtcs()
            event(if (ok) R.string.cleared_ok else R.string.cleared_fail)
            freeze = null
            readCodes(e)
        }
    }

    fun readFreeze() {
        onBus { e ->
            freeze = freezePids.filter { it in supported }.mapNotNull { pid ->
                e.freeze(pid)?.let { b -> Pids.get(pid)?.decode?.invoke(b)?.let { pid to it } }
            }.toMap()
        }
    }

    /** Online details for [codes]: cached ones at once, then what the backend returns. */
    fun loadOnline(codes: List<String>) {
        if (codes.isEmpty()) return
        val brand = brand()
        val lang = Lang.code
        codes.forEach { c -> DtcOnline.cached(c, brand, lang)?.takeIf { it.scope != "-" }?.let { online[c] = it } }
        viewModelScope.launch {
            onlineBusy = true
            try {
                online.putAll(fetchOnlineCodes(codes, brand, lang))
            } finally {
                onlineBusy = false
            }
        }
    }

    /** After a language change: online details again in the new language. */
    fun relocalizeCodes() {
        online.clear()
        val codes = (stored + pending + permanent + archive).distinct()
        if (codes.isEmpty()) return
        val brand = brand()
        val lang = Lang.code
        viewModelScope.launch {
            online.putAll(fetchRelocalizedCodes(codes, brand, lang))
        }
    }

    /* ------------------------- identity and ECUs ------------------------- */

    var identBusy by mutableStateOf(false)
        private set

    internal suspend fun scanEcus(e: Elm327) {
        ecus = e.findEcus()
    }

    fun rescanEcus() {
        if (dtcBusy) return
        dtcBusy = onBus(done = { dtcBusy = false }) { scanEcus(it) }
        if (!dtcBusy) quickConnect()
    }

    /** Reads the ECU's identity into the active car's spec, then completes it online by VIN. */
    internal suspend fun readIdent(e: Elm327) {
        identBusy = true
        try {
            val cal = e.mode09Text(0x04)
            val ecuName = e.mode09Text(0x0A)
            val part = e.kwpPartNumber()
            val fuelType = if (0x51 in supported) e.mode01(0x51)?.firstOrNull() else null
            val obdStd = if (0x1C in supported) e.mode01(0x1C)?.firstOrNull() else null
            if (!e.isCan) step(ReadStep("part", if (part == null) -1 else 1, text = part.orEmpty()))
            step(ReadStep("cal", if (cal.isEmpty()) -1 else 1, text = cal.joinToString(", ")))
            val car = activeCar ?: return
            val base = car.spec ?: if (vin.isEmpty()) CarSpec() else CarIdent.fromVin(vin)
            var spec = CarIdent.withEcu(base, cal, ecuName, part, fuelType, obdStd, readiness?.compression, supported)
            if (vin.isNotEmpty()) spec = CarIdent.merge(spec, onlineIdent(vin))
            update { d -> d.copy(cars = d.cars.map { if (it.id == car.id) it.copy(spec = spec) else it }) }
        } finally {
            identBusy = false
        }
    }

    fun identify() {
        if (identBusy) return
        identBusy = onBus(done = { identBusy = false }) { readIdent(it) }
        if (!identBusy) quickConnect()
    }

    /** Reads the VIN again: null without a connection, "" when the car gives none. */
    suspend fun askVin(): String? {
        val e = elm ?: return null
        return try {
            bus.withLock { e.vin() } ?: ""
        } catch (ce: CancellationException) {
            throw ce
        } catch (ignored: Exception) {
            null
        }
    }

    /* ------------------------- cars ------------------------- */

    /** Makes the car with this VIN active, adding it when new; demo sessions use the demo car. */
    internal fun bindCar(vin: String) = update { d ->
        val car = when {
            isDemo -> d.cars.find { it.id == "demo" } ?: Car("demo", str(R.string.demo_car), vin)
            vin.isNotEmpty() -> d.cars.find { it.vin == vin }
                ?: Car(UUID.randomUUID().toString(), str(R.string.car_n, d.cars.count { it.id != "demo" } + 1), vin)
            // Without a VIN the active car stays.
            else -> return@update d
        }
        d.copy(
            cars = if (d.cars.any { it.id == car.id }) d.cars else d.cars + car,
            settings = d.settings.copy(activeCarId = car.id),
        )
    }

    fun selectCar(id: String) = updateSettings { it.copy(activeCarId = id) }

    /** Adds a car; it becomes the active one when no car is active. */
    fun addCar(name: String) = update { d ->
        val car = Car(UUID.randomUUID().toString(), name.trim())
        val keep = d.cars.any { it.id == d.settings.activeCarId }
        d.copy(cars = d.cars + car, settings = if (keep) d.settings else d.settings.copy(activeCarId = car.id))
    }

    fun renameCar(id: String, name: String) = update { d ->
        d.copy(cars = d.cars.map { if (it.id == id) it.copy(name = name.trim()) else it })
    }

    /** Removes the car with its trips, scans, service items and runs. */
    fun deleteCar(id: String) = update { d ->
        val cars = d.cars.filter { it.id != id }
        d.copy(
            cars = cars,
            trips = d.trips.filter { it.carId != id },
            scans = d.scans.filter { it.carId != id },
            services = d.services.filter { it.carId != id },
            perf = d.perf.filter { it.carId != id },
            settings = if (d.settings.activeCarId != id) d.settings
            else d.settings.copy(activeCarId = cars.firstOrNull()?.id ?: ""),
        )
    }

    /* ------------------------- service ------------------------- */

    /** The odometer: the last reading entered plus the trips driven since; null before any reading. */
    fun odometer(car: Car): Int? {
        if (car.odoTime == 0L) return null
        return car.odoKm + data.trips.filter { it.carId == car.id && it.start >= car.odoTime }.sumOf { it.km }.roundToInt()
    }

    fun setOdometer(km: Int) {
        val id = settings.activeCarId
        val now = System.currentTimeMillis()
        update { d -> d.copy(cars = d.cars.map { if (it.id == id) it.copy(odoKm = km, odoTime = now) else it }) }
    }

    /** Kind, km and months of each service item before the user changes it (0 = no km rule). */
    private val serviceDefaults = listOf(
        Triple("oil", 15000, 12), Triple("air", 30000, 24), Triple("cabin", 15000, 12),
        Triple("fuel", 60000, 48), Triple("plugs", 60000, 48), Triple("belt", 120000, 72),
        Triple("brake", 0, 24), Triple("coolant", 0, 60),
    )

    fun services(car: Car): List<ServiceItem> = serviceDefaults.map { (kind, km, months) ->
        data.services.find { it.carId == car.id && it.kind == kind } ?: ServiceItem(car.id, kind, km, months)
    }

    fun serviceDone(item: ServiceItem, car: Car) =
        putService(item.copy(lastKm = odometer(car) ?: -1, lastTime = System.currentTimeMillis()))

    fun serviceInterval(item: ServiceItem, everyKm: Int, everyMonths: Int) =
        putService(item.copy(everyKm = everyKm, everyMonths = everyMonths))

    private fun putService(item: ServiceItem) = update { d ->
        d.copy(services = d.services.filterNot { it.carId == item.carId && it.kind == item.kind } + item)
    }

    fun removeFile(file: SavedFile) = update { it.copy(files = it.files - file) }

    /* ------------------------- tests and timers ------------------------- */

    /** Mode 06 results; null until read, empty when the car reports none. */
    var tests by mutableStateOf<List<TestResult>?>(null)
        private set
    var testsBusy by mutableStateOf(false)
        private set

    fun readTests() {
        if (testsBusy) return
        testsBusy = onBus(done = { testsBusy = false }) { tests = it.mode06() }
    }

    enum class BattPhase { IDLE, CRANK, RUNNING }

    var battPhase by mutableStateOf(BattPhase.IDLE)
        private set
    val battNow: Double? get() = voltage
    var battVerdict by mutableStateOf<BatteryCheck.Verdict?>(null)
        private set
    private val battSamples = mutableListOf<BatteryCheck.Sample>()
    private var battStart = 0L
    private var battRunFrom = 0L

    /** Samples voltage and RPM while the user starts the engine and lets it idle. */
    fun startBatteryTest() {
        if (conn != ConnState.CONNECTED || battPhase != BattPhase.IDLE) return
        battSamples.clear()
        battVerdict = null
        battStart = System.currentTimeMillis()
        battPhase = BattPhase.CRANK
    }

    private fun battSample(now: Long, rpm: Double?) {
        battSamples += BatteryCheck.Sample(now, voltage ?: return, rpm)
        if (battPhase == BattPhase.CRANK && (rpm ?: 0.0) > 500) {
            battPhase = BattPhase.RUNNING
            battRunFrom = now
        }
        // The charge figure needs running samples more than 3 s after the start. Without a start
        // within a minute, only the rest voltage is judged.
        val done = if (battPhase == BattPhase.RUNNING) now - battRunFrom > 8_000 else now - battStart > 60_000
        if (done) {
            battVerdict = BatteryCheck.analyze(battSamples.toList())
            battPhase = BattPhase.IDLE
        }
    }

    private val accel = AccelTimer()

    /** True while the performance page shows; each switch-on starts the timer afresh. */
    var accelOn = false
        @JvmName("accelOnSet") set(on) {
            if (on && !field) {
                accel.reset()
                accelState = accel.state
            }
            field = on
        }

    fun setAccelOn(on: Boolean) {
        accelOn = on
    }

    var accelState by mutableStateOf(AccelTimer.State.WAIT_STOP)
        private set
    var accelElapsed by mutableStateOf(0.0)
        private set

    /** Clears the active car's runs. */
    fun clearPerf() {
        val id = settings.activeCarId
        update { d -> d.copy(perf = d.perf.filter { it.carId != id }) }
    }

    init {
        DtcDb.init(ctx)
        DtcOnline.init(ctx)
        CarFacts.init(ctx)
        if (settings.autoConnect) quickConnect()
    }
}
