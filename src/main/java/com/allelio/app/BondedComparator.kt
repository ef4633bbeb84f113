/*
 * Sorts devices with the wrapped comparator first and breaks its ties by descending bonded value,
 * so bonded devices come before unbonded ones.
 */
package com.allelio.app

internal class BondedComparator(private val base: Comparator<FoundDevice>) : Comparator<FoundDevice> {
    override fun compare(a: FoundDevice, b: FoundDevice): Int {
        val cmp = base.compare(a, b)
        return if (cmp != 0) cmp else b.bonded.compareTo(a.bonded)
    }
}
