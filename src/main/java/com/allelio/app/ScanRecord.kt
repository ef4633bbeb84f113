/*
 * Serializable record of one car's scan: its stored and pending codes, milOn flag and time.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

@Serializable
data class ScanRecord(val time:Long, val carId:String, val stored:List<String>, val pending:List<String>, val milOn:Boolean, val archive:List<String> = emptyList())
