/*
 * Serializable service schedule for one car and kind, with kilometre and month intervals.
 */
package com.allelio.app

import kotlinx.serialization.Serializable

@Serializable
data class ServiceItem(val carId:String, val kind:String, val everyKm:Int, val everyMonths:Int, val lastKm:Int = -1, val lastTime:Long = 0)
