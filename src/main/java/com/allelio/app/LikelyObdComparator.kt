/*
 * Sorts devices by likelyObd in descending order, so likely adapters come first.
 */
package com.allelio.app

internal class LikelyObdComparator : Comparator<FoundDevice> {
    override fun compare(a: FoundDevice, b: FoundDevice) =
        b.likelyObd.compareTo(a.likelyObd)
}
