package com.allelio.app

import android.content.Context
import java.util.ArrayList
import unnamed.ad0
import unnamed.b50
import unnamed.b90
import unnamed.bd0
import unnamed.cq0
import unnamed.ct1
import unnamed.d3
import unnamed.df
import unnamed.e90
import unnamed.fn1
import unnamed.gp
import unnamed.gq1
import unnamed.gs0
import unnamed.hs
import unnamed.i60
import unnamed.ip0
import unnamed.is1
import unnamed.jb1
import unnamed.jl
import unnamed.jl0
import unnamed.jo0
import unnamed.ke1
import unnamed.m50
import unnamed.ny0
import unnamed.os
import unnamed.pb
import unnamed.qi
import unnamed.r71
import unnamed.s3
import unnamed.sa1
import unnamed.sk
import unnamed.sp0
import unnamed.sx1
import unnamed.tb
import unnamed.tf1
import unnamed.th0
import unnamed.tp0
import unnamed.u40
import unnamed.u71
import unnamed.ul
import unnamed.vb1
import unnamed.w2
import unnamed.w71
import unnamed.xl
import unnamed.xn
import unnamed.y4
import unnamed.ym
import unnamed.zn
import unnamed.zp0

/**
 * The stored value must be a Boolean. A null or any other type makes the cast throw.
 */
private fun readMoreExpanded(gs: gs0): Boolean {
    return gs.value as Boolean
}

private fun writeMoreExpanded(gs: gs0, z: Boolean) {
    gs.value = z
}

/**
 * Route strings in these helpers are plain literals, so a misspelt route is not caught at compile
 * time.
 */
private fun navigateCarInfo(m: m50): is1 {
    m("carinfo")
    return is1.a
}

private fun navigateDiag(m: m50): is1 {
    m("diag")
    return is1.a
}

private fun navigateEcus(m: m50): is1 {
    m("ecus")
    return is1.a
}

private fun navigateFacts(m: m50): is1 {
    m("facts")
    return is1.a
}

private fun disconnectAdapter(model: ObdViewModel): is1 {
    model.disconnect()
    return is1.a
}

private fun navigateVin(m: m50): is1 {
    m("vin")
    return is1.a
}

private fun navigateReadiness(m: m50): is1 {
    m("readiness")
    return is1.a
}

private fun navigateO2(m: m50): is1 {
    m("o2")
    return is1.a
}

private fun navigateTests(m: m50): is1 {
    m("tests")
    return is1.a
}

private fun navigateBattery(m: m50): is1 {
    m("battery")
    return is1.a
}

private fun navigatePerf(m: m50): is1 {
    m("perf")
    return is1.a
}

private fun navigateService(m: m50): is1 {
    m("service")
    return is1.a
}

private fun navigateHud(m: m50): is1 {
    m("hud")
    return is1.a
}

private fun navigateReports(m: m50): is1 {
    m("reports")
    return is1.a
}

private fun navigateCars(m: m50): is1 {
    m("cars")
    return is1.a
}

private fun accentPickerContent(settings: Settings, model: ObdViewModel, jl1: jl, zn1: zn, i: Int): is1 {
    val y = d3.y
    val ol1 = d3.B
    val z = d3.z
    val ol2 = d3.A
    // z1 is false only when bit 0x10 is set and bit 0x01 is clear. So i = 16 gives false, while 0,
    // 1 and 17 give true. z1 and the low bit i1 both go to i2.R, which picks between drawing the
    // picker and calling i2.U().
    val z1 = (i and 0x11) != 16
    val i1 = i and 1
    val i2 = zn1 as i60
    if (i2.R(i1, z1)) {
        fn1.b(vb1.q(i2, R.string.gauge_color), null, Pal.INSTANCE.getText_0d7_KjU(), vb1.g(14), u40.j, null, 0L, null, 0L, 0, false, 0, 0, null, i2, 1597440, 0, 262058)
        val a = ip0.a
        jb1.a(i2, ke1.f(a, 12.0F))
        val v = u71.a(tb(10.0F, pb(0)), d3.o, i2, 6)
        val hashCode = java.lang.Long.hashCode(i2.T)
        val e = i2.l()
        val lp = xl.P(i2, a)
        i2.c0()
        if (i2.S) {
            i2.k()
        } else {
            i2.l0()
        }
        sa1.w(i2, ol2, v)
        sa1.w(i2, z, e)
        sa1.w(i2, ol1, hashCode)
        sa1.t(i2)
        sa1.w(i2, y, lp)
        i2.Z(63384804)
        val iterator = ThemeKt.getAccents().iterator()
        var i3 = 0
        while (iterator.hasNext()) {
            val o = iterator.next()
            val i4 = i3 + 1
            // i3 can only turn negative after counting past Int.MAX_VALUE. That case ends in
            // ad0.o0() and a NullPointerException.
            if (i3 < 0) {
                ad0.o0()
                throw NullPointerException()
            }
            val accent = o as Accent
            // The marked swatch is the one whose position in ThemeKt.getAccents() equals
            // settings.getAccent(). The stored accent is therefore a list index, and reordering
            // the accent list changes which swatch is marked.
            val i5 = if (i3 == settings.getAccent()) 1 else 0
            val q = r71.a(12.0F)
            val lp1 = jo0.j(ke1.f(th0(1.0F, true), 42.0F), q)
            // Each swatch gets a two-entry colour list, with the accent's light value first and
            // its dark value second.
            val sks = arrayOfNulls<sk>(2)
            val light = accent.getLight_0d7_KjU()
            sks[0] = sk(light)
            val dark = accent.getDark_0d7_KjU()
            sks[1] = sk(dark)
            val list = ad0.h0(sks)
            var lp2 = bd0.k(
                lp1, jl0(list, 0.toLong(), 9187343241974906880L)
            )
            // The marked swatch passes width 2.0 and the text colour to sx1.e. All others pass 1.0
            // and sk.c(0.25f, sk.c).
            var lp3 = sx1.e(
                if (i5 != 0) 2.0f else 1.0f,
                if (i5 != 0) Pal.INSTANCE.getText_0d7_KjU() else sk.c(0.25f, sk.c),
                lp2,
                q
            )
            // `or` does not short-circuit, so i2.d(i3) still runs when i2.h(model) is already
            // true. Swapping in `||` would skip that call whenever the model check fires.
            val z2 = i2.h(model) or i2.d(i3)
            var o1 = i2.O()
            // The stored o1 is reused unless a check above fired or i2.O() returned the xn.a
            // marker. In that case a new cq0 is built for this model and index and saved with
            // i2.i0.
            if (z2 || o1 == xn.a) {
                o1 = cq0(
                    model,
                    i3,
                    0
                )
                i2.i0(o1)
            }
            var lp4 = UiKt.`bouncy_YP0gDbo$default`(
                lp3,
                false,
                3,
                o1 as b50,
                1,
                null
            )
            var qo = df.c(d3.j, false)
            val hashCode1 = java.lang.Long.hashCode(i2.T)
            val e1 = i2.l()
            var lp5 = xl.P(i2, lp4)
            i2.c0()
            if (i2.S) {
                i2.k()
            } else {
                i2.l0()
            }
            sa1.w(i2, ol2, qo)
            sa1.w(i2, z, e1)
            sa1.w(i2, ol1, hashCode1)
            sa1.t(i2)
            sa1.w(i2, y, lp5)
            // Only the marked swatch draws the accent name. Both branches call i2.Z with their own
            // key, so the i2.p(false) after them follows either branch.
            if (i5 != 0) {
                i2.Z(-856150336)
                var g = os.j()
                var s = vb1.q(i2, accent.getName())
                var onAccent = Pal.INSTANCE.getOnAccent_0d7_KjU()
                b90.a(g, s, ke1.j(a, 20.0F), onAccent, i2, 384, 0)
            } else {
                i2.Z(-856049431)
            }
            i2.p(false)
            i2.p(true)
            i3 = i4
        }
        i2.p(false)
        i2.p(true)
    } else {
        i2.U()
    }
    return is1.a
}

private fun updateAccent(model: ObdViewModel, i: Int): is1 {
    model.updateSettings(
        s3(i, 6.toByte())
    )
    return is1.a
}

/**
 * Positional copy(i) sets only the first constructor property; every other field keeps its current
 * value.
 */
private fun copySettingsAccent(i: Int, settings: Settings): Settings {
    return settings.copy(i)
}

private fun languageAndUnitsRows(model: ObdViewModel, m: m50, settings: Settings, context: Context, gs: gs0, jl1: jl, zn1: zn, i: Int): is1 {
    var s: String?
    val z = (i and 0x11).toInt() != 16
    val i1 = i and 1
    val i2 = zn1 as i60
    if (i2.R(i1, z)) {
        // Find the language entry that matches the current app locale
        val iterator = AppLocale.INSTANCE.getLanguages().iterator()
        var o: Any?
        do {
            val hasNext = iterator.hasNext()
            s = null
            if (!hasNext) {
                o = null
                break
            }
            o = iterator.next()
        } while (
            !bd0.j(
                (o as ny0).e,
                AppLocale.INSTANCE.current(context)
            )
        )
        val ny = o as ny0?
        if (ny != null) {
            s = ny.f as String?
        }
        // A null label, whether from no match or from a null f, falls back to the as_phone string.
        if (s == null) {
            i2.Z(1758317925)
            s = vb1.q(i2, R.string.as_phone)
        } else {
            i2.Z(1758315383)
        }
        i2.p(false)
        // Language icon is built once and cached
        var d = qi.d
        if (d == null) {
            // The e90 arguments give a 24 by 24 size and viewport, which match the path
            // coordinates below, all lying between 0 and 24.
            val e = e90("Rounded.Language", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val a1 = ct1.a
            val tf = tf1(sk.b)
            val y = w2.g(11.99f, 2.0f)
            y.k(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            y.x(4.47f, 10.0f, 9.99f, 10.0f)
            y.k(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
            y.w(17.52f, 2.0f, 11.99f, 2.0f)
            y.i()
            y.u(18.92f, 8.0f)
            y.q(-2.95f)
            y.l(-0.32f, -1.25f, -0.78f, -2.45f, -1.38f, -3.56f)
            y.l(1.84f, 0.63f, 3.37f, 1.91f, 4.33f, 3.56f)
            y.i()
            y.u(12.0f, 4.04f)
            y.l(0.83f, 1.2f, 1.48f, 2.53f, 1.91f, 3.96f)
            y.q(-3.82f)
            y.l(0.43f, -1.43f, 1.08f, -2.76f, 1.91f, -3.96f)
            y.i()
            y.u(4.26f, 14.0f)
            y.k(4.1f, 13.36f, 4.0f, 12.69f, 4.0f, 12.0f)
            y.x(0.1f, -1.36f, 0.26f, -2.0f)
            y.q(3.38f)
            y.l(-0.08f, 0.66f, -0.14f, 1.32f, -0.14f, 2.0f)
            y.x(0.06f, 1.34f, 0.14f, 2.0f)
            y.s(4.26f, 14.0f)
            y.i()
            y.u(5.08f, 16.0f)
            y.q(2.95f)
            y.l(0.32f, 1.25f, 0.78f, 2.45f, 1.38f, 3.56f)
            y.l(-1.84f, -0.63f, -3.37f, -1.9f, -4.33f, -3.56f)
            y.i()
            y.u(8.03f, 8.0f)
            y.s(5.08f, 8.0f)
            y.l(0.96f, -1.66f, 2.49f, -2.93f, 4.33f, -3.56f)
            y.k(8.81f, 5.55f, 8.35f, 6.75f, 8.03f, 8.0f)
            y.i()
            y.u(12.0f, 19.96f)
            y.l(-0.83f, -1.2f, -1.48f, -2.53f, -1.91f, -3.96f)
            y.q(3.82f)
            y.l(-0.43f, 1.43f, -1.08f, 2.76f, -1.91f, 3.96f)
            y.i()
            y.u(14.34f, 14.0f)
            y.s(9.66f, 14.0f)
            y.l(-0.09f, -0.66f, -0.16f, -1.32f, -0.16f, -2.0f)
            y.x(0.07f, -1.35f, 0.16f, -2.0f)
            y.q(4.68f)
            y.l(0.09f, 0.65f, 0.16f, 1.32f, 0.16f, 2.0f)
            y.x(-0.07f, 1.34f, -0.16f, 2.0f)
            y.i()
            y.u(14.59f, 19.56f)
            y.l(0.6f, -1.11f, 1.06f, -2.31f, 1.38f, -3.56f)
            y.q(2.95f)
            y.l(-0.96f, 1.65f, -2.49f, 2.93f, -4.33f, 3.56f)
            y.i()
            y.u(16.36f, 14.0f)
            y.l(0.08f, -0.66f, 0.14f, -1.32f, 0.14f, -2.0f)
            y.x(-0.06f, -1.34f, -0.14f, -2.0f)
            y.q(3.38f)
            y.l(0.16f, 0.64f, 0.26f, 1.31f, 0.26f, 2.0f)
            y.x(-0.1f, 1.36f, -0.26f, 2.0f)
            y.q(-3.38f)
            y.i()
            e90.a(
                e, y.f as ArrayList<*>, 0, tf
            )
            d = e.b()
            qi.d = d
        }
        var s7 = vb1.q(i2, R.string.language)
        var o4 = i2.O()
        val a5 = xn.a
        if (o4 == a5) {
            o4 = gp(
                gs,
                0x1b.toByte()
            )
            i2.i0(o4)
        }
        UiKt.ListRow(d, s7, null, s, o4 as b50, null, i2, 24576, 36)
        UiKt.RowDivider(i2, 0)
        val g = jb1.g()
        val s1 = vb1.q(i2, R.string.units)
        val s2 = unitsSummary(model, i2, ObdViewModel.`$stable`)
        var f2 = i2.f(m)
        var o5 = i2.O()
        // The units handler is rebuilt when i2.f(m) reports a change to m or when the slot holds
        // xn.a. The adapter row below does the same with its own byte argument.
        if (f2 || o5 == a5) {
            o5 = zp0(
                m,
                0x10.toByte()
            )
            i2.i0(o5)
        }
        UiKt.ListRow(g, s1, null, s2, o5 as b50, null, i2, 0, 36)
        UiKt.RowDivider(i2, 0)
        val g1 = ul.z()
        val s5 = vb1.q(i2, R.string.adapter_protocol)
        val s6: String
        // A stored protocol of "0" is shown as the localised auto string, and any other value is
        // shown exactly as stored. Each branch opens and closes its own i2.Z group before the row
        // is built.
        if (bd0.j(settings.getProtocol(), "0")) {
            i2.Z(1758332801)
            s6 = vb1.q(i2, R.string.auto)
            i2.p(false)
        } else {
            i2.Z(1758333964)
            i2.p(false)
            s6 = settings.getProtocol()
        }
        var f3 = i2.f(m)
        var o6 = i2.O()
        if (f3 || o6 == a5) {
            o6 = zp0(
                m,
                0x11.toByte()
            )
            i2.i0(o6)
        }
        UiKt.ListRow(g1, s5, null, s6, o6 as b50, null, i2, 0, 36)
        UiKt.RowDivider(i2, 0)
        // Bolt icon is built once and cached
        var g2 = gq1.X
        if (g2 == null) {
            val e = e90("Rounded.Bolt", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val a2 = ct1.a
            val tf = tf1(sk.b)
            val y1 = y4(0x10.toByte())
            y1.u(10.67f, 21.0f)
            y1.s(10.67f, 21.0f)
            y1.l(-0.35f, 0.0f, -0.62f, -0.31f, -0.57f, -0.66f)
            y1.s(11.0f, 14.0f)
            y1.p(7.5f)
            y1.l(-0.88f, 0.0f, -0.33f, -0.75f, -0.31f, -0.78f)
            y1.l(1.26f, -2.23f, 3.15f, -5.53f, 5.65f, -9.93f)
            y1.l(0.1f, -0.18f, 0.3f, -0.29f, 0.5f, -0.29f)
            y1.q(0.0f)
            y1.l(0.35f, 0.0f, 0.62f, 0.31f, 0.57f, 0.66f)
            y1.s(13.01f, 10.0f)
            y1.q(3.51f)
            y1.l(0.4f, 0.0f, 0.62f, 0.19f, 0.4f, 0.66f)
            y1.l(-3.29f, 5.74f, -5.2f, 9.09f, -5.75f, 10.05f)
            y1.k(11.07f, 20.89f, 10.88f, 21.0f, 10.67f, 21.0f)
            y1.i()
            e90.a(
                e, y1.f as ArrayList<*>, 0, tf
            )
            g2 = e.b()
            gq1.X = g2
        }
        var s8 = vb1.q(i2, R.string.auto_connect)
        // The three switch rows pass the same settings and model to sp0 and differ only in the
        // last argument: 0 for auto-connect, 1 for the alarm and 2 for keep screen. Each row also
        // has its own fixed key for ym.R.
        var rep2 = ym.R(
            -1760628607,
            sp0(
                settings,
                model,
                0
            ),
            i2
        )
        UiKt.ListRow(g2, s8, null, null, null, rep2, i2, 196608, 28)
        UiKt.RowDivider(i2, 0)
        val g3 = sa1.n()
        val s4 = vb1.q(i2, R.string.alarm_setting)
        val rep3 = ym.R(
            -597047422,
            sp0(settings, model, 1),
            i2
        )
        UiKt.ListRow(g3, s4, null, null, null, rep3, i2, 196608, 28)
        UiKt.RowDivider(i2, 0)
        // Phone icon is built once and cached
        var g4 = ul.g
        if (g4 == null) {
            val e = e90("Rounded.PhoneAndroid", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val a3 = ct1.a
            val tf = tf1(sk.b)
            val y2 = y4(0x10.toByte())
            y2.u(16.0f, 1.0f)
            y2.s(8.0f, 1.0f)
            y2.k(6.34f, 1.0f, 5.0f, 2.34f, 5.0f, 4.0f)
            y2.H(16.0f)
            y2.l(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f)
            y2.q(8.0f)
            y2.l(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
            y2.s(19.0f, 4.0f)
            y2.l(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
            y2.i()
            y2.u(13.5f, 21.0f)
            y2.q(-3.0f)
            y2.l(-0.28f, 0.0f, -0.5f, -0.22f, -0.5f, -0.5f)
            y2.x(0.22f, -0.5f, 0.5f, -0.5f)
            y2.q(3.0f)
            y2.l(0.28f, 0.0f, 0.5f, 0.22f, 0.5f, 0.5f)
            y2.x(-0.22f, 0.5f, -0.5f, 0.5f)
            y2.i()
            y2.u(17.0f, 18.0f)
            y2.s(7.0f, 18.0f)
            y2.s(7.0f, 4.0f)
            y2.q(10.0f)
            y2.H(14.0f)
            y2.i()
            e90.a(
                e, y2.f as ArrayList<*>, 0, tf
            )
            g4 = e.b()
            ul.g = g4
        }
        var s9 = vb1.q(i2, R.string.keep_screen)
        val rep4 = ym.R(
            566533763,
            sp0(
                settings,
                model,
                2
            ),
            i2
        )
        UiKt.ListRow(g4, s9, null, null, null, rep4, i2, 196608, 28)
        return is1.a
    } else {
        i2.U()
        return is1.a
    }
}

private fun navigateUnits(m: m50): is1 {
    m("units")
    return is1.a
}

private fun navigateAdapter(m: m50): is1 {
    m("adapter")
    return is1.a
}

private fun autoConnectSwitchContent(settings: Settings, model: ObdViewModel, w: w71, zn1: zn, i: Int): is1 {
    // This is the same bit test as in the accent picker: within bits 0x10 and 0x01, only the
    // pattern from i = 16 gives false.
    val z = (i and 0x11).toInt() != 16
    val i1 = i and 1
    val i2 = zn1 as i60
    if (i2.R(i1, z)) {
        var autoConnect = settings.getAutoConnect()
        var h = i2.h(model)
        var o = i2.O()
        // The switch callback is rebuilt only when the model changed or the slot holds xn.a, so a
        // new model gets a handler bound to it.
        if (h || o == xn.a) {
            o = hs(
                model,
                3.toByte()
            )
            i2.i0(o)
        }
        AccentSwitch(autoConnect, o as m50, i2, 0)
        return is1.a
    } else {
        i2.U()
        return is1.a
    }
}

private fun updateAutoConnect(model: ObdViewModel, z: Boolean): is1 {
    model.updateSettings(
        tp0(
            4.toByte(),
            z
        )
    )
    return is1.a
}

/**
 * Only autoConnect changes; all other Settings fields are carried over.
 */
private fun copySettingsAutoConnect(z: Boolean, settings: Settings): Settings {
    return settings.copy(autoConnect = z)
}
