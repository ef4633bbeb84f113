package com.allelio.app.obd

/** Paso de lectura identificado por [key], con su estado y texto asociado. */
data class ReadStep(val key: String, val state: Int, val n: Int = 0, val m: Int = 0, val text: String = "")
