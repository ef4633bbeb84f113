/*
 * Builds the ECU screen from an ObdViewModel: a progress row while a connection is being set up, a
 * card listing the detected ECUs, a busy row while ECUs are read on a live link, and a rescan
 * button. EcuPage reads the connection state, stage text, ECU list and busy flags, then passes the
 * model to EcuCard. EcuCard's content, ecuCardBody, draws a header, then one row per ECU, the bus
 * name, the read steps through StepRow and a closing note. The card's expanded flag is remembered
 * state that the header click, the chevron and the body all read. The String helpers ecuDetail,
 * ecuKindText, stepTitle and stepValue turn model values into localized text without a composer.
 * EcuCard, EcuPage and StepRow each end by giving their original arguments, not the computed dirty
 * mask, to the restart scope, and the recompose methods rerun them with changed | 1 passed through
 * cn.R.
 */
package com.allelio.app;

import android.content.Context;

import com.allelio.app.obd.Ecu;
import com.allelio.app.obd.ReadStep;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import unnamed.ad0;
import unnamed.b50;
import unnamed.b90;
import unnamed.bd0;
import unnamed.cm;
import unnamed.cn;
import unnamed.ct1;
import unnamed.d3;
import unnamed.de;
import unnamed.df;
import unnamed.e01;
import unnamed.e90;
import unnamed.ee;
import unnamed.fn1;
import unnamed.fz0;
import unnamed.g90;
import unnamed.gl;
import unnamed.gp;
import unnamed.gs0;
import unnamed.h41;
import unnamed.hc;
import unnamed.hz0;
import unnamed.i60;
import unnamed.ib;
import unnamed.il;
import unnamed.ip0;
import unnamed.is1;
import unnamed.jb1;
import unnamed.jl;
import unnamed.jz0;
import unnamed.ke1;
import unnamed.lp0;
import unnamed.m50;
import unnamed.mk;
import unnamed.ny0;
import unnamed.oa1;
import unnamed.ol;
import unnamed.os;
import unnamed.oz0;
import unnamed.pb;
import unnamed.pz0;
import unnamed.qb;
import unnamed.qh;
import unnamed.qi;
import unnamed.qn;
import unnamed.qo0;
import unnamed.qy;
import unnamed.r50;
import unnamed.rb;
import unnamed.sa;
import unnamed.sa1;
import unnamed.sk;
import unnamed.sx1;
import unnamed.tb;
import unnamed.tf1;
import unnamed.th0;
import unnamed.ty;
import unnamed.tz0;
import unnamed.u40;
import unnamed.u71;
import unnamed.ul;
import unnamed.v71;
import unnamed.vb1;
import unnamed.w2;
import unnamed.x4;
import unnamed.x41;
import unnamed.xl;
import unnamed.xn;
import unnamed.ym;
import unnamed.za1;
import unnamed.zn;

/**
 * Holder for the ECU page functions; every member is static, and the only state is stepOrder and
 * the icon StepRow caches in qi.e.
 */
public final class EcuPageKt {
    // Display order of the read steps on the ECU card
    static final List<String> stepOrder = ad0.h0(new String[]{"live", "vin", "obd", "kwp", "part", "cal"});

    /**
     * Draws the card only when the model has at least one ECU; an empty list draws nothing and
     * returns early. changed holds bits per parameter: 2 and 4 for obdViewModel, with bit 8
     * choosing which of two checks is run on it, and 16 and 32 for collapsible. A caller that
     * already knows a value can fill its slot itself, as EcuPage does by passing 48 for
     * collapsible.
     */
    public static final void EcuCard(ObdViewModel obdViewModel, boolean collapsible, zn composer, int changed) {
        int dirty;
        // A null model throws NullPointerException here, before any composer call.
        obdViewModel.getClass();
        i60 composerImpl = (i60) composer;
        composerImpl.a0(-209346614);
        // The model's slot bits are empty, so they are computed here: 4 when the chosen check on
        // the model returns true, 2 otherwise, merged with the caller's bits.
        if ((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? composerImpl.f(obdViewModel) : composerImpl.h(obdViewModel)) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Same for collapsible: 32 when its check returns true, 16 otherwise.
        if ((changed & 48) == 0) {
            dirty |= composerImpl.g(collapsible) ? 32 : 16;
        }
        // (dirty & 19) != 18 is false only when the slots hold 2 and 16 and bit 1 is clear; in
        // every other case the card is drawn. Example: dirty 50 (48 | 2) gives 50 & 19 = 18, so
        // the else branch runs.
        if (composerImpl.R(dirty & 1, (dirty & 19) != 18)) {
            // Context and accent are read once here and captured by the content lambda, so
            // ecuCardBody gets them as plain arguments.
            Context context = (Context) composerImpl.j(x4.b);
            Accent accent = (Accent) composerImpl.j(ThemeKt.getLocalAccent());
            List ecus = obdViewModel.getEcus();
            // This early return stores a restart entry tagged 0, not the tag 1 used at the end,
            // and skips the rest of the method.
            if (ecus.isEmpty()) {
                x41 restartScope = composerImpl.t();
                if (restartScope != null) {
                    restartScope.d = new qy(obdViewModel, collapsible, changed, (byte) 0);
                    return;
                }
                return;
            }
            Object[] saveInputs = new Object[0];
            // This holds only when collapsible's slot is exactly 32. With EcuPage's 48, 48 & 112
            // is 48, so the stored initializer is reused.
            boolean collapsibleChanged = (dirty & 112) == 32;
            Object remembered = composerImpl.O();
            // The initializer is rebuilt when collapsible changed or when the slot holds the xn.a
            // marker, which is what the first run finds.
            if (collapsibleChanged || remembered == xn.a) {
                remembered = (b50) () -> initialExpanded(collapsible);
                composerImpl.i0(remembered);
            }
            // saveInputs is empty, so the initializer alone sets the starting value. expanded is
            // the one flag shared by the click toggle, the chevron and the body.
            gs0 expanded = (gs0) cn.I(saveInputs, (b50) remembered, composerImpl, 0);
            lp0 modifier = ke1.d(ip0.a, 1.0f);
            b50 onClick = null;
            // Only a collapsible card gets a click handler; otherwise onClick stays null.
            if (collapsible) {
                composerImpl.Z(-352153880);
                // The toggle is rebuilt when the check on expanded reports a change or when
                // nothing has been stored yet.
                boolean stateChanged = composerImpl.f(expanded);
                Object toggle = composerImpl.O();
                if (stateChanged || toggle == xn.a) {
                    toggle = new gp(expanded, (byte) 4);
                    composerImpl.i0(toggle);
                }
                onClick = (b50) toggle;
                composerImpl.p(false);
            } else {
                composerImpl.Z(-352131437);
                composerImpl.p(false);
            }
            // The content lambda captures the same ecus list tested for emptiness above, so
            // ecuCardBody is never reached from here with an empty list.
            UiKt.DarkCard_71WW8_c(modifier, 0L, za1.j(ad0.h0(new sk[]{new sk(bd0.e(4279376686L)), new sk(bd0.e(4279244842L))})), 14.0f, onClick, ym.R(-246957614, (r50) (cardScope, cardComposer, cardChanged) -> ecuCardContent(obdViewModel, accent, collapsible, ecus, context, expanded, (jl) cardScope, (zn) cardComposer, (Integer) cardChanged), composerImpl), composerImpl, 200070, 2);
        } else {
            composerImpl.U();
        }
        // Normal path: stores a restart entry tagged 1 with the original arguments.
        x41 restartScope = composerImpl.t();
        if (restartScope != null) {
            restartScope.d = new qy(obdViewModel, collapsible, changed, (byte) 1);
        }
    }

    /**
     * Reruns EcuCard with changed | 1 passed through cn.R and returns the shared is1.a value.
     */
    private static final is1 recomposeEcuCard(ObdViewModel obdViewModel, boolean collapsible, int changed, zn composer, int force) {
        EcuCard(obdViewModel, collapsible, composer, cn.R(changed | 1));
        return is1.a;
    }

    // A collapsible card starts collapsed
    private static final gs0 initialExpanded(boolean collapsible) {
        // The starting value is the negation of collapsible. Only a collapsible card gets the
        // toggle handler, so a card built with collapsible false keeps its first value.
        return oa1.k(!collapsible);
    }

    /**
     * Unboxes the Boolean held in expanded.
     */
    private static final boolean isExpanded(gs0 expanded) {
        return (Boolean) expanded.getValue();
    }

    private static final void setExpanded(gs0 expanded, boolean value) {
        expanded.setValue(Boolean.valueOf(value));
    }

    /**
     * Flips the flag by reading it and writing back the opposite. The flag alone decides the
     * chevron and whether anything past the header is drawn.
     */
    private static final is1 toggleExpanded(gs0 expanded) {
        setExpanded(expanded, !isExpanded(expanded));
        return is1.a;
    }

    /**
     * Card content: a header row with an icon, the ECU count, a one-line summary while collapsed
     * and a chevron when collapsible; then, only when expanded, the ECU rows, the bus name, the
     * ordered read steps and a note. Each row or column block follows one pattern: compute the
     * layout policy, key hash, locals and modifier, then write them through the d3 setters before
     * drawing children. Each block is later followed by p(true) and each Z(...) by p(false), so
     * keep that pairing when adding or removing children.
     */
    private static final is1 ecuCardBody(ObdViewModel obdViewModel, Accent accent, boolean collapsible, List list, Context context, gs0 expanded, jl scope, zn composer, int changed) {
        ol modifierSetter = d3.y;
        ol localsSetter = d3.z;
        ol policySetter = d3.A;
        ol keyHashSetter = d3.B;
        rb columnArrangement = os.c;
        qb rowArrangement = os.b;
        ee rowAlignment = d3.p;
        de columnAlignment = d3.r;
        // This is false only when bit 16 is set and bit 1 is clear.
        boolean shouldCompose = (changed & 17) != 16;
        int skipFlag = changed & 1;
        i60 composerImpl = (i60) composer;
        if (composerImpl.R(skipFlag, shouldCompose)) {
            v71 rowPolicy = u71.a(rowArrangement, rowAlignment, composerImpl, 48);
            int keyHash = Long.hashCode(composerImpl.T);
            e01 locals = composerImpl.l();
            lp0 rowModifier = xl.P(composerImpl, ip0.a);
            qn.c.getClass();
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            // The setters run in the order policy, locals, key hash, modifier, the same order used
            // by every block in this file.
            sa1.w(composerImpl, policySetter, rowPolicy);
            sa1.w(composerImpl, localsSetter, locals);
            w2.u(keyHash, composerImpl, keyHashSetter, composerImpl);
            sa1.w(composerImpl, modifierSetter, rowModifier);
            g90 headerIcon = ul.z();
            long tint_0d7_KjU = accent.getTint_0d7_KjU();
            b90.a(headerIcon, null, ke1.j(ip0.a, 22.0f), tint_0d7_KjU, composerImpl, 432, 0);
            jb1.a(composerImpl, ke1.m(ip0.a, 10.0f));
            th0 weight = new th0(1.0f, true);
            il titlePolicy = gl.a(columnArrangement, columnAlignment, composerImpl, 0);
            int titleKeyHash = Long.hashCode(composerImpl.T);
            e01 titleLocals = composerImpl.l();
            lp0 titleModifier = xl.P(composerImpl, weight);
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            sa1.w(composerImpl, policySetter, titlePolicy);
            sa1.w(composerImpl, localsSetter, titleLocals);
            w2.u(titleKeyHash, composerImpl, keyHashSetter, composerImpl);
            sa1.w(composerImpl, modifierSetter, titleModifier);
            // The count comes from list.size(), so it always matches the number of ECU rows drawn
            // below.
            String foundText = vb1.p(R.string.ecu_found, new Object[]{Integer.valueOf(list.size())}, composerImpl);
            Pal pal = Pal.INSTANCE;
            fn1.b(foundText, null, pal.getText_0d7_KjU(), vb1.g(16), u40.k, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262058);
            // The summary line appears only while a collapsible card is collapsed. It joins the
            // ECUs with ", " using the stored formatter.
            if (collapsible && !isExpanded(expanded)) {
                composerImpl.Z(-1042700530);
                boolean contextChanged = composerImpl.h(context);
                Object labelFormatter = composerImpl.O();
                // The formatter is rebuilt when the check on context reports a change or when the
                // slot holds the xn.a marker.
                if (contextChanged || labelFormatter == xn.a) {
                    labelFormatter = new ty(context, (byte) 0);
                    composerImpl.i0(labelFormatter);
                }
                fn1.b(mk.H0(list, ", ", null, null, (m50) labelFormatter, 30), null, pal.getMuted_0d7_KjU(), vb1.g(13), null, null, 0L, null, 0L, 0, false, 2, 0, null, composerImpl, 24576, 24576, 245738);
                composerImpl.p(false);
            } else {
                composerImpl.Z(-1042477578);
                composerImpl.p(false);
            }
            composerImpl.p(true);
            if (collapsible) {
                composerImpl.Z(-1109078384);
                // The chevron icon follows the current expanded value and uses the accent's soft
                // tint; a card that is not collapsible gets no chevron.
                g90 chevron = isExpanded(expanded) ? ul.y() : xl.s();
                long soft_0d7_KjU = accent.getSoft_0d7_KjU();
                b90.a(chevron, null, ke1.j(ip0.a, 22.0f), soft_0d7_KjU, composerImpl, 432, 0);
            } else {
                composerImpl.Z(-1108959220);
            }
            composerImpl.p(false);
            composerImpl.p(true);
            // A collapsed card shows only the header row
            if (!isExpanded(expanded)) {
                // Everything after this return needs expanded to be true. A card built with
                // collapsible false starts with true.
                return is1.a;
            }
            jb1.a(composerImpl, ke1.f(ip0.a, 10.0f));
            il listPolicy = gl.a(new tb(8.0f, new pb((byte) 0)), columnAlignment, composerImpl, 6);
            int listKeyHash = Long.hashCode(composerImpl.T);
            e01 listLocals = composerImpl.l();
            lp0 listModifier = xl.P(composerImpl, ip0.a);
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            sa1.w(composerImpl, policySetter, listPolicy);
            sa1.w(composerImpl, localsSetter, listLocals);
            w2.u(listKeyHash, composerImpl, keyHashSetter, composerImpl);
            sa1.w(composerImpl, modifierSetter, listModifier);
            composerImpl.Z(-1118050525);
            // One row per ECU in list order: a dot in the ok colour, then the kind text from
            // ecuKindText, then a detail line from ecuDetail.
            for (Ecu ecu : (List<Ecu>) list) {
                v71 ecuRowPolicy = u71.a(rowArrangement, rowAlignment, composerImpl, 48);
                int ecuRowKeyHash = Long.hashCode(composerImpl.T);
                e01 ecuRowLocals = composerImpl.l();
                lp0 ecuRowModifier = xl.P(composerImpl, ip0.a);
                qn.c.getClass();
                composerImpl.c0();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.l0();
                }
                sa1.w(composerImpl, policySetter, ecuRowPolicy);
                sa1.w(composerImpl, localsSetter, ecuRowLocals);
                w2.u(ecuRowKeyHash, composerImpl, keyHashSetter, composerImpl);
                sa1.w(composerImpl, modifierSetter, ecuRowModifier);
                UiKt.Dot_vJenqF0(pal.getOk_0d7_KjU(), 10.0f, true, composerImpl, 432, 0);
                jb1.a(composerImpl, ke1.m(ip0.a, 10.0f));
                il ecuTextPolicy = gl.a(columnArrangement, columnAlignment, composerImpl, 0);
                int ecuTextKeyHash = Long.hashCode(composerImpl.T);
                e01 ecuTextLocals = composerImpl.l();
                lp0 ecuTextModifier = xl.P(composerImpl, ip0.a);
                composerImpl.c0();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.l0();
                }
                sa1.w(composerImpl, policySetter, ecuTextPolicy);
                sa1.w(composerImpl, localsSetter, ecuTextLocals);
                w2.u(ecuTextKeyHash, composerImpl, keyHashSetter, composerImpl);
                sa1.w(composerImpl, modifierSetter, ecuTextModifier);
                fn1.b(ecuKindText(context, ecu.getKind()), null, pal.getText_0d7_KjU(), vb1.g(15), u40.j, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262058);
                String ecuDetail = ecuDetail(context, ecu);
                // When ecuDetail returns an empty string no detail line is drawn, and the row
                // shows only the kind.
                if (ecuDetail.length() > 0) {
                    composerImpl.Z(176218832);
                    fn1.b(ecuDetail, null, pal.getMuted_0d7_KjU(), vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
                } else {
                    composerImpl.Z(1167858782);
                }
                composerImpl.p(false);
                composerImpl.p(true);
                composerImpl.p(true);
            }
            composerImpl.p(false);
            composerImpl.p(true);
            // The bus line appears only when the protocol name is not empty. It is the ecu_bus
            // label, ": ", and the name.
            if (obdViewModel.getProtocolName().length() > 0) {
                composerImpl.Z(166262985);
                jb1.a(composerImpl, ke1.f(ip0.a, 10.0f));
                fn1.b(vb1.q(composerImpl, R.string.ecu_bus) + ": " + obdViewModel.getProtocolName(), null, Pal.INSTANCE.getMuted_0d7_KjU(), vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
                composerImpl.p(false);
            } else {
                composerImpl.Z(166423472);
                composerImpl.p(false);
            }
            // Steps are ranked by the position of their key in stepOrder, and equal keys compare
            // as 0. Example: keys cal, xyz and vin give indices 5, -1 and 1, so the order is xyz,
            // vin, cal.
            List sortedSteps = mk.Q0(obdViewModel.getReadSteps(), new Comparator<ReadStep>() {
                @Override
                public int compare(ReadStep first, ReadStep second) {
                    return Integer.compare(stepOrder.indexOf(first.getKey()), stepOrder.indexOf(second.getKey()));
                }
            });
            // With no read steps the whole steps section, including its ecu_how heading, is left
            // out.
            if (sortedSteps.isEmpty()) {
                composerImpl.Z(166872848);
                composerImpl.p(false);
            } else {
                composerImpl.Z(166539381);
                jb1.a(composerImpl, ke1.f(ip0.a, 12.0f));
                fn1.b(vb1.q(composerImpl, R.string.ecu_how), null, Pal.INSTANCE.getText_0d7_KjU(), vb1.g(15), u40.j, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262058);
                jb1.a(composerImpl, ke1.f(ip0.a, 6.0f));
                il stepsPolicy = gl.a(new tb(8.0f, new pb((byte) 0)), columnAlignment, composerImpl, 6);
                int stepsKeyHash = Long.hashCode(composerImpl.T);
                e01 stepsLocals = composerImpl.l();
                lp0 stepsModifier = xl.P(composerImpl, ip0.a);
                qn.c.getClass();
                composerImpl.c0();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.l0();
                }
                sa1.w(composerImpl, policySetter, stepsPolicy);
                sa1.w(composerImpl, localsSetter, stepsLocals);
                w2.u(stepsKeyHash, composerImpl, keyHashSetter, composerImpl);
                sa1.w(composerImpl, modifierSetter, stepsModifier);
                composerImpl.Z(-1174998405);
                // Each step is drawn by StepRow. The context slot bits are left clear, so StepRow
                // computes them itself.
                for (ReadStep readStep : (List<ReadStep>) sortedSteps) {
                    StepRow(context, readStep, composerImpl, ReadStep.$stable << 3);
                }
                composerImpl.p(false);
                composerImpl.p(true);
                composerImpl.p(false);
            }
            jb1.a(composerImpl, ke1.f(ip0.a, 10.0f));
            // The ecu_note text is drawn in the faint colour at the end of every expanded card,
            // after the optional bus and step sections.
            fn1.b(vb1.q(composerImpl, R.string.ecu_note), null, Pal.INSTANCE.getFaint_0d7_KjU(), vb1.g(12), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
        } else {
            composerImpl.U();
        }
        return is1.a;
    }

    /**
     * Label for one ECU: the localized kind, followed by the pieces " ($", the address and ")"
     * when the address is not empty, and by "" otherwise. A null ECU throws NullPointerException
     * first.
     */
    private static final CharSequence ecuLabelText(Context context, Ecu ecu) {
        ecu.getClass();
        return ecuKindText(context, ecu.getKind()) + (ecu.getAddr().length() > 0 ? w2.m(" ($", ecu.getAddr(), ")") : "");
    }

    /**
     * Same body as recomposeEcuCard: reruns EcuCard with changed | 1 passed through cn.R.
     */
    private static final is1 recomposeEcuCardCopy(ObdViewModel obdViewModel, boolean collapsible, int changed, zn composer, int force) {
        EcuCard(obdViewModel, collapsible, composer, cn.R(changed | 1));
        return is1.a;
    }

    /**
     * Lays out the page from top to bottom. While connecting it shows a progress row. Next comes
     * either the ECU card or an empty-state message, then a busy row while ECUs are read on a live
     * link, then the rescan button. Only obdViewModel gets slot bits (16 and 32, with bit 64
     * choosing the check); scope is only checked for null.
     */
    public static final void EcuPage(jl scope, ObdViewModel obdViewModel, zn composer, int changed) {
        int dirty;
        scope.getClass();
        obdViewModel.getClass();
        i60 composerImpl = (i60) composer;
        composerImpl.a0(-1319983179);
        if ((changed & 48) == 0) {
            dirty = changed | (((changed & 64) == 0 ? composerImpl.f(obdViewModel) : composerImpl.h(obdViewModel)) ? 32 : 16);
        } else {
            dirty = changed;
        }
        if (composerImpl.R(dirty & 1, (dirty & 17) != 16)) {
            // connecting covers both CONNECTING and INIT, while connected means only CONNECTED;
            // any other state counts as neither.
            boolean connected = obdViewModel.getConn() == ConnState.CONNECTED;
            boolean connecting = obdViewModel.getConn() == ConnState.CONNECTING || obdViewModel.getConn() == ConnState.INIT;
            ol modifierSetter = d3.y;
            ol localsSetter = d3.z;
            ol policySetter = d3.A;
            ol keyHashSetter = d3.B;
            qb rowArrangement = os.b;
            ee rowAlignment = d3.p;
            // Progress row: a spinner in the accent tint next to the stage text.
            if (connecting) {
                composerImpl.Z(1101882956);
                v71 rowPolicy = u71.a(rowArrangement, rowAlignment, composerImpl, 48);
                int keyHash = Long.hashCode(composerImpl.T);
                e01 locals = composerImpl.l();
                lp0 rowModifier = xl.P(composerImpl, ip0.a);
                qn.c.getClass();
                composerImpl.c0();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.l0();
                }
                sa1.w(composerImpl, policySetter, rowPolicy);
                sa1.w(composerImpl, localsSetter, locals);
                sa1.w(composerImpl, keyHashSetter, Integer.valueOf(keyHash));
                sa1.t(composerImpl);
                sa1.w(composerImpl, modifierSetter, rowModifier);
                h41.a(ke1.j(ip0.a, 18.0f), ((Accent) composerImpl.j(ThemeKt.getLocalAccent())).getTint_0d7_KjU(), 2.0f, 0L, 0, 0.0f, composerImpl, 390, 56);
                jb1.a(composerImpl, ke1.m(ip0.a, 10.0f));
                composerImpl.Z(-1364175127);
                String stage = obdViewModel.getStage();
                // An empty stage falls back to the connecting_short string, so the row always has
                // text.
                if (stage.length() == 0) {
                    stage = vb1.q(composerImpl, R.string.connecting_short);
                }
                composerImpl.p(false);
                fn1.b(stage, null, Pal.INSTANCE.getMuted_0d7_KjU(), vb1.g(14), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
                composerImpl.p(true);
                composerImpl.p(false);
            } else {
                composerImpl.Z(1102222189);
                composerImpl.p(false);
            }
            // With no ECUs, the ecu_none message is shown only when not connecting, so a
            // connection in progress shows just the progress row.
            if (obdViewModel.getEcus().isEmpty()) {
                composerImpl.Z(1102252321);
                if (connecting) {
                    composerImpl.Z(1102319405);
                } else {
                    composerImpl.Z(-1488463296);
                    ConnectScreenKt.InfoCard(vb1.q(composerImpl, R.string.ecu_none), composerImpl, 0);
                }
                composerImpl.p(false);
                composerImpl.p(false);
            } else {
                composerImpl.Z(1102332673);
                // The card here is never collapsible, so it starts expanded and stays that way. 48
                // fills collapsible's slot, and (dirty >> 3) & 14 moves the model's bits into
                // EcuCard's slot. Example: 32 becomes 4, 16 becomes 2 and 64 becomes 8.
                EcuCard(obdViewModel, false, composerImpl, ObdViewModel.$stable | 48 | ((dirty >> 3) & 14));
                composerImpl.p(false);
            }
            // The busy row needs both dtcBusy and CONNECTED; being busy while not connected shows
            // nothing.
            if (!obdViewModel.getDtcBusy() || !connected) {
                composerImpl.Z(1102730093);
                composerImpl.p(false);
            } else {
                composerImpl.Z(1102418729);
                v71 busyPolicy = u71.a(rowArrangement, rowAlignment, composerImpl, 48);
                int busyKeyHash = Long.hashCode(composerImpl.T);
                e01 busyLocals = composerImpl.l();
                lp0 busyModifier = xl.P(composerImpl, ip0.a);
                qn.c.getClass();
                composerImpl.c0();
                if (composerImpl.S) {
                    composerImpl.k();
                } else {
                    composerImpl.l0();
                }
                sa1.w(composerImpl, policySetter, busyPolicy);
                sa1.w(composerImpl, localsSetter, busyLocals);
                sa1.w(composerImpl, keyHashSetter, Integer.valueOf(busyKeyHash));
                sa1.t(composerImpl);
                sa1.w(composerImpl, modifierSetter, busyModifier);
                h41.a(ke1.j(ip0.a, 18.0f), ((Accent) composerImpl.j(ThemeKt.getLocalAccent())).getTint_0d7_KjU(), 2.0f, 0L, 0, 0.0f, composerImpl, 390, 56);
                jb1.a(composerImpl, ke1.m(ip0.a, 10.0f));
                fn1.b(vb1.q(composerImpl, R.string.stg_ecus), null, Pal.INSTANCE.getMuted_0d7_KjU(), vb1.g(14), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
                composerImpl.p(true);
                composerImpl.p(false);
            }
            String rescanText = vb1.q(composerImpl, R.string.ecu_rescan);
            lp0 buttonModifier = ke1.d(ip0.a, 1.0f);
            g90 rescanIcon = cm.B();
            // Rescan is enabled only when no read is busy, no connection is being set up, and
            // either the link is up or quick connect is possible. Example: disconnected with
            // canQuickConnect true gives enabled; connected while dtcBusy gives disabled.
            boolean rescanEnabled = (obdViewModel.getDtcBusy() || connecting || (!connected && !obdViewModel.getCanQuickConnect())) ? false : true;
            // The click handler is rebuilt when the model's slot is exactly 32, when bit 64 is set
            // and the second check on the model returns true, or when nothing has been stored yet.
            boolean modelChanged = (dirty & 112) == 32 || ((dirty & 64) != 0 && composerImpl.h(obdViewModel));
            Object onRescan = composerImpl.O();
            if (modelChanged || onRescan == xn.a) {
                onRescan = new ib(obdViewModel, (byte) 7);
                composerImpl.i0(onRescan);
            }
            UiKt.GlossButton_PfoAEA0(rescanText, buttonModifier, rescanIcon, null, rescanEnabled, 52.0f, (b50) onRescan, composerImpl, 196656, 8);
        } else {
            composerImpl.U();
        }
        // Restart entry tagged 2, holding scope, the model and the original changed.
        x41 restartScope = composerImpl.t();
        if (restartScope != null) {
            restartScope.d = new qh(scope, obdViewModel, changed, (byte) 2);
        }
    }

    /**
     * Calls rescanEcus on the model and returns the shared is1.a value.
     */
    private static final is1 rescanAction(ObdViewModel obdViewModel) {
        obdViewModel.rescanEcus();
        return is1.a;
    }

    /**
     * Reruns EcuPage with changed | 1 passed through cn.R.
     */
    private static final is1 recomposeEcuPage(jl scope, ObdViewModel obdViewModel, int changed, zn composer, int force) {
        EcuPage(scope, obdViewModel, composer, cn.R(changed | 1));
        return is1.a;
    }

    /**
     * Draws one read step: a status icon chosen by state, the localized title, and a value line
     * when stepValue returns text. Slot bits are 2 and 4 for context, which has a single check,
     * and 16 and 32 for readStep, with bit 64 choosing its check.
     */
    private static final void StepRow(Context context, ReadStep readStep, zn composer, int changed) {
        int dirty;
        i60 composerImpl = (i60) composer;
        composerImpl.a0(-197343775);
        if ((changed & 6) == 0) {
            dirty = (composerImpl.h(context) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 48) == 0) {
            dirty |= ((changed & 64) == 0 ? composerImpl.f(readStep) : composerImpl.h(readStep)) ? 32 : 16;
        }
        if (composerImpl.R(dirty & 1, (dirty & 19) != 18)) {
            // State 0 maps to the remove icon in the muted colour and 1 to the os.j() icon in the
            // ok colour. Every other value, negative or above 1, maps to the sx1.k() icon in the
            // dim colour.
            int state = readStep.getState();
            ny0 iconAndColor;
            if (state == 0) {
                g90 removeIcon = qi.e;
                // The icon is built the first time a state-0 row is drawn and then kept in the
                // static qi.e, so later rows reuse the same object.
                if (removeIcon == null) {
                    // Build the Rounded.Remove icon once and cache it
                    e90 builder = new e90("Rounded.Remove", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                    int fillType = ct1.a;
                    tf1 fill = new tf1(sk.b);
                    ArrayList pathNodes = new ArrayList<>(32);
                    pathNodes.add(new jz0(18.0f, 13.0f));
                    pathNodes.add(new hz0(6.0f));
                    pathNodes.add(new oz0(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f));
                    pathNodes.add(new tz0(0.45f, -1.0f, 1.0f, -1.0f));
                    pathNodes.add(new pz0(12.0f));
                    pathNodes.add(new oz0(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f));
                    pathNodes.add(new tz0(-0.45f, 1.0f, -1.0f, 1.0f));
                    pathNodes.add(fz0.c);
                    e90.a(builder, pathNodes, 0, fill);
                    removeIcon = builder.b();
                    qi.e = removeIcon;
                }
                iconAndColor = new ny0(removeIcon, new sk(Pal.INSTANCE.getMuted_0d7_KjU()));
            } else if (state == 1) {
                iconAndColor = new ny0(os.j(), new sk(Pal.INSTANCE.getOk_0d7_KjU()));
            } else {
                iconAndColor = new ny0(sx1.k(), new sk(Pal.INSTANCE.getDim_0d7_KjU()));
            }
            // The pair is unpacked right away: e holds the icon and f the wrapped colour.
            g90 icon = (g90) iconAndColor.e;
            long color = ((sk) iconAndColor.f).a;
            v71 rowPolicy = u71.a(os.b, d3.o, composerImpl, 0);
            int keyHash = Long.hashCode(composerImpl.T);
            e01 locals = composerImpl.l();
            lp0 rowModifier = xl.P(composerImpl, ip0.a);
            qn.c.getClass();
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            sa1.w(composerImpl, d3.A, rowPolicy);
            sa1.w(composerImpl, d3.z, locals);
            sa1.w(composerImpl, d3.B, Integer.valueOf(keyHash));
            sa1.t(composerImpl);
            sa1.w(composerImpl, d3.y, rowModifier);
            lp0 iconBoxModifier = sx1.y(ip0.a, 0.0f, 1.0f, 0.0f, 13);
            qo0 iconBoxPolicy = df.c(d3.f, false);
            int iconBoxKeyHash = Long.hashCode(composerImpl.T);
            e01 iconBoxLocals = composerImpl.l();
            lp0 iconBoxMaterialized = xl.P(composerImpl, iconBoxModifier);
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            sa1.w(composerImpl, d3.A, iconBoxPolicy);
            sa1.w(composerImpl, d3.z, iconBoxLocals);
            w2.u(iconBoxKeyHash, composerImpl, d3.B, composerImpl);
            sa1.w(composerImpl, d3.y, iconBoxMaterialized);
            b90.a(icon, null, ke1.j(ip0.a, 18.0f), color, composerImpl, 432, 0);
            composerImpl.p(true);
            jb1.a(composerImpl, ke1.m(ip0.a, 10.0f));
            th0 weight = new th0(1.0f, true);
            il textPolicy = gl.a(os.c, d3.r, composerImpl, 0);
            int textKeyHash = Long.hashCode(composerImpl.T);
            e01 textLocals = composerImpl.l();
            lp0 textModifier = xl.P(composerImpl, weight);
            composerImpl.c0();
            if (composerImpl.S) {
                composerImpl.k();
            } else {
                composerImpl.l0();
            }
            sa1.w(composerImpl, d3.A, textPolicy);
            sa1.w(composerImpl, d3.z, textLocals);
            w2.u(textKeyHash, composerImpl, d3.B, composerImpl);
            sa1.w(composerImpl, d3.y, textModifier);
            // A step with a negative state gets a muted title; any other state gets the normal
            // text colour.
            fn1.b(stepTitle(context, readStep.getKey()), null, readStep.getState() < 0 ? Pal.INSTANCE.getMuted_0d7_KjU() : Pal.INSTANCE.getText_0d7_KjU(), vb1.g(14), u40.i, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 1597440, 0, 262058);
            String stepValue = stepValue(context, readStep);
            // No value line is drawn when stepValue is empty, which happens for a key that falls
            // through to getText() when that text is empty. The value is in okText when state > 0
            // and faint otherwise.
            if (stepValue.length() > 0) {
                composerImpl.Z(1046893576);
                fn1.b(stepValue, null, readStep.getState() > 0 ? Pal.INSTANCE.getOkText_0d7_KjU() : Pal.INSTANCE.getFaint_0d7_KjU(), vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 24576, 0, 262122);
            } else {
                composerImpl.Z(-1905963513);
            }
            composerImpl.p(false);
            composerImpl.p(true);
            composerImpl.p(true);
        } else {
            composerImpl.U();
        }
        // Restart entry tagged 6, holding the original changed, context and readStep.
        x41 restartScope = composerImpl.t();
        if (restartScope != null) {
            restartScope.d = new sa((byte) 6, changed, context, readStep);
        }
    }

    /**
     * Reruns StepRow with changed | 1 passed through cn.R.
     */
    private static final is1 recomposeStepRow(Context context, ReadStep readStep, int changed, zn composer, int force) {
        StepRow(context, readStep, composer, cn.R(changed | 1));
        return is1.a;
    }

    /**
     * Public entry that passes all arguments straight to recomposeEcuPage.
     */
    public static is1 invokeEcuPage(jl scope, ObdViewModel obdViewModel, int changed, zn composer, int force) {
        return recomposeEcuPage(scope, obdViewModel, changed, composer, force);
    }

    /**
     * Public entry for rescanAction.
     */
    public static is1 rescanEcus(ObdViewModel obdViewModel) {
        return rescanAction(obdViewModel);
    }

    /**
     * Public entry that passes all arguments straight to ecuCardBody; EcuCard's content lambda
     * calls it.
     */
    public static is1 ecuCardContent(ObdViewModel obdViewModel, Accent accent, boolean collapsible, List list, Context context, gs0 expanded, jl scope, zn composer, int changed) {
        return ecuCardBody(obdViewModel, accent, collapsible, list, context, expanded, scope, composer, changed);
    }

    /**
     * Public entry that passes all arguments straight to recomposeStepRow.
     */
    public static is1 invokeStepRow(Context context, ReadStep readStep, int changed, zn composer, int force) {
        return recomposeStepRow(context, readStep, changed, composer, force);
    }

    /**
     * Public entry that passes all arguments straight to recomposeEcuCard.
     */
    public static is1 invokeEcuCard(ObdViewModel obdViewModel, boolean collapsible, int changed, zn composer, int force) {
        return recomposeEcuCard(obdViewModel, collapsible, changed, composer, force);
    }

    /**
     * Builds an ECU's detail line from up to two parts: the address as ecu_addr with a "$" prefix,
     * and the pid count as ecu_pids. Both are passed, address first, to mk.H0 with the separator "
     * · ". Example: address "10" and 12 pids give the ecu_addr text for "$10" and the ecu_pids
     * text for 12.
     */
    public static final String ecuDetail(Context context, Ecu ecu) {
        context.getClass();
        ecu.getClass();
        String addr = ecu.getAddr();
        String pidsText = null;
        // An empty address becomes null, so no address part is built.
        if (!(addr.length() > 0)) {
            addr = null;
        }
        String addrText = addr != null ? context.getString(R.string.ecu_addr, "$".concat(addr)) : null;
        Integer pidCount = Integer.valueOf(ecu.getPids());
        // A pid count of 0 or below is treated as missing and leaves pidsText null.
        Integer positivePids = pidCount.intValue() <= 0 ? null : pidCount;
        if (positivePids != null) {
            pidsText = context.getString(R.string.ecu_pids, Integer.valueOf(positivePids.intValue()));
        }
        return mk.H0(hc.n0(new String[]{addrText, pidsText}), " \u00b7 ", null, null, null, 62);
    }

    /**
     * Maps a kind code to a localized name. "abs", "engine" and "gearbox" have their own strings;
     * any other value, including a different string with the same hash, gets ecu_other. The switch
     * runs on hashCode, and each case checks equals again before choosing. A null context or kind
     * throws NullPointerException.
     */
    public static final String ecuKindText(Context context, String kind) {
        int resId;
        context.getClass();
        kind.getClass();
        switch (kind.hashCode()) {
            case 96370:
                if (kind.equals("abs")) {
                    resId = R.string.ecu_abs;
                    break;
                }
                resId = R.string.ecu_other;
                break;
            case -1298662846:
                if (kind.equals("engine")) {
                    resId = R.string.ecu_engine;
                    break;
                }
                resId = R.string.ecu_other;
                break;
            case -91781668:
                if (kind.equals("gearbox")) {
                    resId = R.string.ecu_gearbox;
                    break;
                }
                resId = R.string.ecu_other;
                break;
            default:
                resId = R.string.ecu_other;
                break;
        }
        String string = context.getString(resId);
        string.getClass();
        return string;
    }

    /**
     * Public entry for ecuLabelText.
     */
    public static CharSequence ecuLabel(Context context, Ecu ecu) {
        return ecuLabelText(context, ecu);
    }

    /**
     * Public entry for toggleExpanded; the card's click handling flips expanded through this path.
     */
    public static is1 toggleState(gs0 expanded) {
        return toggleExpanded(expanded);
    }

    /**
     * Public entry that passes all arguments straight to recomposeEcuCardCopy.
     */
    public static is1 invokeEcuCardCopy(ObdViewModel obdViewModel, boolean collapsible, int changed, zn composer, int force) {
        return recomposeEcuCardCopy(obdViewModel, collapsible, changed, composer, force);
    }

    /**
     * Maps a step key to its title. "cal" and every key not listed share the default rs_cal
     * string, so a new key shows that title until it gets its own case.
     */
    public static final String stepTitle(Context context, String key) {
        int resId;
        context.getClass();
        key.getClass();
        switch (key) {
            case "kwp":
                resId = R.string.rs_kwp;
                break;
            case "obd":
                resId = R.string.rs_obd;
                break;
            case "vin":
                resId = R.string.rs_vin;
                break;
            case "live":
                resId = R.string.rs_live;
                break;
            case "part":
                resId = R.string.rs_part;
                break;
            default:
                resId = R.string.rs_cal;
                break;
        }
        String string = context.getString(resId);
        string.getClass();
        return string;
    }

    /**
     * The order of checks matters. A negative state gives rs_no_answer for every key before the
     * key is looked at, so a failed "live" step never shows a pid count. Otherwise "live" shows n
     * with ecu_pids. "obd" and "kwp" give rs_no_codes at state 0, and otherwise rs_codes for n
     * plus rs_archive for m when m is positive, joined with ", ". Any other key returns getText().
     * Example: "obd" with state 1, n 3 and m 0 gives only the codes part for 3.
     */
    public static final String stepValue(Context context, ReadStep readStep) {
        String string;
        context.getClass();
        readStep.getClass();
        if (readStep.getState() < 0) {
            string = context.getString(R.string.rs_no_answer);
        } else if (bd0.j(readStep.getKey(), "live")) {
            string = context.getString(R.string.ecu_pids, Integer.valueOf(readStep.getN()));
        } else {
            if (bd0.j(readStep.getKey(), "obd") || bd0.j(readStep.getKey(), "kwp")) {
                if (readStep.getState() == 0) {
                    string = context.getString(R.string.rs_no_codes);
                } else {
                    String codesText = context.getString(R.string.rs_codes, Integer.valueOf(readStep.getN()));
                    Integer archiveCount = Integer.valueOf(readStep.getM());
                    String archiveText = null;
                    // An archive count of 0 or below leaves archiveText null, so no archive part
                    // is built.
                    Integer positiveArchive = archiveCount.intValue() <= 0 ? null : archiveCount;
                    if (positiveArchive != null) {
                        archiveText = context.getString(R.string.rs_archive, Integer.valueOf(positiveArchive.intValue()));
                    }
                    return mk.H0(hc.n0(new String[]{codesText, archiveText}), ", ", null, null, null, 62);
                }
            } else {
                // Keys other than live, obd and kwp return the step's own text as is.
                return readStep.getText();
            }
        }
        string.getClass();
        return string;
    }
}
