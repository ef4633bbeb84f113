package com.allelio.app

/** A live PID value and its history of recent readings. */
data class PidValue(val value: Double, val history: List<Float>)
