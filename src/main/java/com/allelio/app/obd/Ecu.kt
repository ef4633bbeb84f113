/*
 * Immutable value holding addr, kind and an integer pids, compared by content as a data class.
 */
package com.allelio.app.obd

data class Ecu(val addr: String, val kind: String, val pids: Int)
