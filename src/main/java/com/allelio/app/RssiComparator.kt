/*
 * Breaks the base comparator's ties by descending rssi, so devices with the stronger signal sort
 * first.
 */
package com.allelio.app

internal class RssiComparator(private val base: Comparator<FoundDevice>) : Comparator<FoundDevice> {
    override fun compare(a: FoundDevice, b: FoundDevice): Int {
        val cmp = base.compare(a, b)
        return if (cmp != 0) cmp else b.rssi.compareTo(a.rssi)
    }
}
