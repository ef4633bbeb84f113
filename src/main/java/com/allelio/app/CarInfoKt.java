package com.allelio.app;

import android.content.Context;

import com.allelio.app.obd.Finding;
import com.allelio.app.obd.Readiness;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ad0;
import unnamed.b50;
import unnamed.b90;
import unnamed.bd0;
import unnamed.cn;
import unnamed.d3;
import unnamed.df;
import unnamed.e01;
import unnamed.ee;
import unnamed.fn1;
import unnamed.g90;
import unnamed.gh1;
import unnamed.gl;
import unnamed.h41;
import unnamed.hb;
import unnamed.hc;
import unnamed.i60;
import unnamed.ib;
import unnamed.il;
import unnamed.ip0;
import unnamed.is1;
import unnamed.jb1;
import unnamed.ji;
import unnamed.jl;
import unnamed.ke1;
import unnamed.ki;
import unnamed.li;
import unnamed.lp0;
import unnamed.mi;
import unnamed.mk;
import unnamed.nh1;
import unnamed.ni;
import unnamed.ny0;
import unnamed.oa1;
import unnamed.oi;
import unnamed.ol;
import unnamed.os;
import unnamed.pb;
import unnamed.pi;
import unnamed.qh;
import unnamed.qo0;
import unnamed.sa;
import unnamed.sa1;
import unnamed.sk;
import unnamed.sx1;
import unnamed.tb;
import unnamed.th0;
import unnamed.u40;
import unnamed.u71;
import unnamed.ul;
import unnamed.v71;
import unnamed.vb1;
import unnamed.w2;
import unnamed.w4;
import unnamed.w71;
import unnamed.x4;
import unnamed.x41;
import unnamed.xl;
import unnamed.xn;
import unnamed.ym;
import unnamed.za1;
import unnamed.zn;

public final class CarInfoKt {

    public static final void CarInfoPage(jl scope, ObdViewModel model, b50 onOpen, zn composer, int changed, int defaults) {
        i60 comp = (i60) composer;
        comp.a0(1099105240);
        // Change flags for the parameters
        int dirty;
        if((changed & 0x30) == 0) {
            dirty = (((changed & 0x40) == 0 ? comp.f(model) : comp.h(model)) ? 32 : 16) | changed;
        }
        else {
            dirty = changed;
        }
        int onOpenDefault = defaults & 2;
        b50 openAction;
        if(onOpenDefault != 0) {
            dirty |= 0x180;
            openAction = onOpen;
        }
        else if((changed & 0x180) == 0) {
            openAction = onOpen;
            dirty |= comp.h(onOpen) ? 256 : 128;
        }
        else {
            openAction = onOpen;
        }
        if(comp.R(dirty & 1, (dirty & 0x91) != 144)) {
            za1 empty = xn.a;
            if(onOpenDefault != 0) {
                Object remembered = comp.O();
                if(remembered == empty) {
                    remembered = new ji((byte) 1);
                    comp.i0(remembered);
                }
                openAction = (b50) remembered;
            }
            Context context = (Context) comp.j(x4.b);
            Car activeCar = model.getActiveCar();
            CarSpec spec = activeCar != null ? activeCar.getSpec() : null;
            boolean connected = model.getConn() == ConnState.CONNECTED;
            String identifyLabel = vb1.q(comp, R.string.identify_btn);
            ip0 modifier = ip0.a;
            lp0 fillWidth = ke1.d(modifier, 1.0F);
            g90 icon = oa1.h();
            boolean enabled = !model.getIdentBusy() && (connected || model.getCanQuickConnect());
            int modelChanged = (dirty & 0x70) != 32 && ((dirty & 0x40) == 0 || !comp.h(model)) ? 0 : 1;
            Object onIdentify = comp.O();
            if(modelChanged != 0 || onIdentify == empty) {
                onIdentify = new ib(model, (byte) 2);
                comp.i0(onIdentify);
            }
            UiKt.GlossButton_PfoAEA0(identifyLabel, fillWidth, icon, null, enabled, 54.0F, (b50) onIdentify, comp, 196656, 8);
            if(model.getIdentBusy()) {
                comp.Z(-1385991452);
                ee centerVertically = d3.p;
                v71 rowPolicy = u71.a(os.b, centerVertically, comp, 48);
                int keyHash = Long.hashCode(comp.T);
                e01 locals = comp.l();
                lp0 rowModifier = xl.P(comp, modifier);
                comp.c0();
                if(comp.S) {
                    comp.k();
                }
                else {
                    comp.l0();
                }
                sa1.w(comp, d3.A, rowPolicy);
                sa1.w(comp, d3.z, locals);
                Integer boxedKeyHash = keyHash;
                sa1.w(comp, d3.B, boxedKeyHash);
                sa1.t(comp);
                sa1.w(comp, d3.y, rowModifier);
                h41.a(ke1.j(modifier, 18.0F), ((Accent) comp.j(ThemeKt.getLocalAccent())).getTint_0d7_KjU(), 2.0F, 0L, 0, 0.0F, comp, 390, 56);
                jb1.a(comp, ke1.m(modifier, 10.0F));
                fn1.b(vb1.q(comp, R.string.ident_busy), null, Pal.INSTANCE.getMuted_0d7_KjU(), vb1.g(14), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
                comp.p(true);
                comp.p(false);
            }
            else {
                comp.Z(-1385678166);
                comp.p(false);
            }
            if(spec == null) {
                comp.Z(-1385653459);
                ConnectScreenKt.InfoCard(vb1.q(comp, R.string.ident_none), comp, 0);
                comp.p(false);
            }
            else {
                comp.Z(-1385556088);
                comp.Z(-321790540);
                String name = activeCar.getName();
                Pal pal = Pal.INSTANCE;
                fn1.b(name, null, pal.getText_0d7_KjU(), vb1.g(20), u40.k, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 1597440, 0, 262058);
                comp.p(false);
                UiKt.GroupBox(null, ym.R(-1145210147, new li(context, spec, activeCar, connected, model), comp), comp, 48, 1);
                if(spec.getOnline()) {
                    comp.Z(-321767959);
                    fn1.b(vb1.q(comp, R.string.ident_online), null, pal.getOkText_0d7_KjU(), vb1.g(12), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
                }
                else {
                    comp.Z(-1384794294);
                }
                comp.p(false);
                if(spec.getMake().length() > 0 && spec.getModel().length() > 0) {
                    comp.Z(-1384725009);
                    UiKt.GlossButton_PfoAEA0(vb1.q(comp, R.string.cf_open), ke1.d(modifier, 1.0F), ym.D(), BtnStyle.Outline, false, 50.0F, openAction, comp, 0x380000 & dirty << 12 | 0x30c30, 16);
                    comp.p(false);
                }
                else {
                    comp.Z(-1384545302);
                    comp.p(false);
                }
                comp.p(false);
            }
            fn1.b(vb1.q(comp, R.string.ident_note), null, Pal.INSTANCE.getFaint_0d7_KjU(), vb1.g(12), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
        }
        else {
            comp.U();
        }
        x41 restartScope = comp.t();
        if(restartScope != null) {
            restartScope.d = new mi(scope, model, openAction, changed, defaults);
        }
    }

    private static final is1 CarInfoPage$lambda$0$0() {
        return is1.a;
    }

    private static final is1 CarInfoPage$lambda$1$0(ObdViewModel model) {
        model.identify();
        return is1.a;
    }

    private static final is1 CarInfoPage$lambda$4(Context context, CarSpec spec, Car car, boolean connected, ObdViewModel model, jl scope, zn composer, int changed) {
        boolean shouldRun = (changed & 0x11) != 16;
        i60 comp = (i60) composer;
        if(comp.R(changed & 1, shouldRun)) {
            // One row per spec entry, with a divider before every row but the first
            Iterator<ny0> rows = specRows(context, spec, car.getVin(), connected ? model.getProtocolName() : "").iterator();
            int index = 0;
            while(rows.hasNext()) {
                Object next = rows.next();
                int nextIndex = index + 1;
                if(index < 0) {
                    ad0.o0();
                    throw null;
                }
                ny0 row = (ny0) next;
                String label = (String) row.e;
                String value = (String) row.f;
                if(index > 0) {
                    comp.Z(-199824410);
                    UiKt.RowDivider(comp, 0);
                }
                else {
                    comp.Z(-1899577880);
                }
                comp.p(false);
                ip0 modifier = ip0.a;
                lp0 rowPadding = sx1.v(ke1.d(modifier, 1.0F), 14.0F, 11.0F);
                v71 rowPolicy = u71.a(os.b, d3.o, comp, 0);
                int keyHash = Long.hashCode(comp.T);
                e01 locals = comp.l();
                lp0 rowModifier = xl.P(comp, rowPadding);
                comp.c0();
                if(comp.S) {
                    comp.k();
                }
                else {
                    comp.l0();
                }
                sa1.w(comp, d3.A, rowPolicy);
                sa1.w(comp, d3.z, locals);
                Integer boxedKeyHash = keyHash;
                sa1.w(comp, d3.B, boxedKeyHash);
                sa1.t(comp);
                sa1.w(comp, d3.y, rowModifier);
                Pal pal = Pal.INSTANCE;
                long labelColor = pal.getMuted_0d7_KjU();
                long labelSize = vb1.g(14);
                fn1.b(label, w71.a(0.42F), labelColor, labelSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262120);
                jb1.a(comp, ke1.m(modifier, 10.0F));
                long valueColor = pal.getText_0d7_KjU();
                long valueSize = vb1.g(14);
                u40 valueWeight = u40.i;
                fn1.b(value, w71.a(0.58F), valueColor, valueSize, valueWeight, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 1597440, 0, 262056);
                comp.p(true);
                index = nextIndex;
            }
        }
        else {
            comp.U();
        }
        return is1.a;
    }

    private static final is1 CarInfoPage$lambda$5(jl scope, ObdViewModel model, b50 onOpen, int changed, int defaults, zn composer, int force) {
        CarInfoPage(scope, model, onOpen, composer, cn.R(changed | 1), defaults);
        return is1.a;
    }

    public static final void CarStrip(ObdViewModel model, b50 onClick, zn composer, int changed) {
        i60 comp = (i60) composer;
        comp.a0(2044543991);
        int dirty;
        if((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? comp.f(model) : comp.h(model)) ? 4 : 2) | changed;
        }
        else {
            dirty = changed;
        }
        if((changed & 0x30) == 0) {
            dirty |= (comp.h(onClick) ? 32 : 16);
        }
        if(comp.R(dirty & 1, (dirty & 0x13) != 18)) {
            Context context = (Context) comp.j(x4.b);
            Accent accent = (Accent) comp.j(ThemeKt.getLocalAccent());
            Car activeCar = model.getActiveCar();
            if(activeCar == null) {
                x41 restartScope = comp.t();
                if(restartScope != null) {
                    restartScope.d = new hb(model, onClick, changed, (byte) 2);
                }
                return;
            }
            // The demo car is only shown while connected
            if(bd0.j(activeCar.getId(), "demo") && model.getConn() != ConnState.CONNECTED) {
                x41 restartScope = comp.t();
                if(restartScope != null) {
                    restartScope.d = new hb(model, onClick, changed, (byte) 3);
                }
                return;
            }
            CarSpec spec = activeCar.getSpec();
            UiKt.DarkCard_71WW8_c(ke1.d(ip0.a, 1.0F), 0L, null, 12.0F, onClick, ym.R(-1733260049, new ki(accent, model, activeCar, spec, context), comp), comp, dirty << 9 & 0xe000 | 0x30c06, 6);
        }
        else {
            comp.U();
        }
        x41 restartScope = comp.t();
        if(restartScope != null) {
            restartScope.d = new hb(model, onClick, changed, (byte) 4);
        }
    }

    private static final is1 CarStrip$lambda$0(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        CarStrip(model, onClick, composer, cn.R(changed | 1));
        return is1.a;
    }

    private static final is1 CarStrip$lambda$1(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        CarStrip(model, onClick, composer, cn.R(changed | 1));
        return is1.a;
    }

    private static final is1 CarStrip$lambda$2(Accent accent, ObdViewModel model, Car car, CarSpec spec, Context context, jl scope, zn composer, int changed) {
        boolean shouldRun = (changed & 0x11) != 16;
        i60 comp = (i60) composer;
        if(comp.R(changed & 1, shouldRun)) {
            ee centerVertically = d3.p;
            v71 rowPolicy = u71.a(os.b, centerVertically, comp, 48);
            int keyHash = Long.hashCode(comp.T);
            e01 locals = comp.l();
            ip0 modifier = ip0.a;
            lp0 rowModifier = xl.P(comp, modifier);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            ol setPolicy = d3.A;
            sa1.w(comp, setPolicy, rowPolicy);
            ol setLocals = d3.z;
            sa1.w(comp, setLocals, locals);
            Integer boxedKeyHash = keyHash;
            ol setKeyHash = d3.B;
            sa1.w(comp, setKeyHash, boxedKeyHash);
            sa1.t(comp);
            ol setModifier = d3.y;
            sa1.w(comp, setModifier, rowModifier);
            g90 carIcon = ul.v();
            long tint = accent.getTint_0d7_KjU();
            b90.a(carIcon, null, ke1.j(modifier, 24.0F), tint, comp, 432, 0);
            jb1.a(comp, ke1.m(modifier, 12.0F));
            th0 weight = new th0(1.0F, true);
            il columnPolicy = gl.a(os.c, d3.r, comp, 0);
            int columnKeyHash = Long.hashCode(comp.T);
            e01 columnLocals = comp.l();
            lp0 columnModifier = xl.P(comp, weight);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            sa1.w(comp, setPolicy, columnPolicy);
            sa1.w(comp, setLocals, columnLocals);
            w2.u(columnKeyHash, comp, setKeyHash, comp);
            sa1.w(comp, setModifier, columnModifier);
            String name = car.getName();
            Pal pal = Pal.INSTANCE;
            fn1.b(name, null, pal.getText_0d7_KjU(), vb1.g(15), u40.j, null, 0L, null, 0L, 0, false, 2, 0, null, comp, 1597440, 24576, 245674);
            String subtitle;
            if(obdBusy(model)) {
                comp.Z(-63284456);
                subtitle = vb1.q(comp, R.string.ident_busy);
                comp.p(false);
            }
            else if(spec != null) {
                comp.Z(-1961723460);
                subtitle = specSummary(context, spec);
                if(subtitle.length() == 0) {
                    subtitle = vb1.q(comp, R.string.identify_btn);
                }
                comp.p(false);
            }
            else {
                comp.Z(-63278918);
                subtitle = vb1.q(comp, R.string.identify_btn);
                comp.p(false);
            }
            fn1.b(subtitle, null, pal.getMuted_0d7_KjU(), vb1.g(13), null, null, 0L, null, 0L, 0, false, 2, 0, null, comp, 24576, 24576, 245738);
            comp.p(true);
            if(model.getIdentBusy()) {
                comp.Z(147304798);
                h41.a(ke1.j(modifier, 18.0F), accent.getTint_0d7_KjU(), 2.0F, 0L, 0, 0.0F, comp, 390, 56);
                comp.p(false);
            }
            else {
                comp.Z(271582225);
                g90 chevron = w4.i();
                long soft = accent.getSoft_0d7_KjU();
                b90.a(chevron, null, ke1.j(modifier, 16.0F), soft, comp, 432, 0);
                comp.p(false);
            }
            comp.p(true);
        }
        else {
            comp.U();
        }
        return is1.a;
    }

    private static boolean obdBusy(ObdViewModel model) {
        return model.getIdentBusy();
    }

    private static final is1 CarStrip$lambda$3(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        CarStrip(model, onClick, composer, cn.R(changed | 1));
        return is1.a;
    }

    public static final void DiagPage(jl scope, ObdViewModel model, zn composer, int changed) {
        i60 comp = (i60) composer;
        comp.a0(-671813079);
        int dirty;
        if((changed & 0x30) == 0) {
            dirty = (((changed & 0x40) == 0 ? comp.f(model) : comp.h(model)) ? 32 : 16) | changed;
        }
        else {
            dirty = changed;
        }
        if(comp.R(dirty & 1, (dirty & 0x11) != 16)) {
            boolean connected = model.getConn() == ConnState.CONNECTED;
            FindingsCard(model, false, comp, ObdViewModel.$stable | dirty >> 3 & 0xe, 2);
            String scanLabel = vb1.q(comp, R.string.scan);
            lp0 fillWidth = ke1.d(ip0.a, 1.0F);
            g90 icon = oa1.h();
            boolean enabled = !model.getDtcBusy() && (connected || model.getCanQuickConnect());
            boolean connectedChanged = comp.g(connected);
            boolean invalid = ((dirty & 0x70) == 32 || (dirty & 0x40) != 0 && comp.h(model)) | connectedChanged;
            Object onScan = comp.O();
            if(invalid || onScan == xn.a) {
                onScan = new pi((byte) 0, model, connected);
                comp.i0(onScan);
            }
            UiKt.GlossButton_PfoAEA0(scanLabel, fillWidth, icon, null, enabled, 52.0F, (b50) onScan, comp, 196656, 8);
        }
        else {
            comp.U();
        }
        x41 restartScope = comp.t();
        if(restartScope != null) {
            restartScope.d = new qh(scope, model, changed, (byte) 1);
        }
    }

    private static final is1 DiagPage$lambda$0$0(boolean connected, ObdViewModel model) {
        if(connected) {
            model.scanCodes();
        }
        else {
            model.quickConnect();
        }
        return is1.a;
    }

    private static final is1 DiagPage$lambda$1(jl scope, ObdViewModel model, int changed, zn composer, int force) {
        DiagPage(scope, model, composer, cn.R(changed | 1));
        return is1.a;
    }

    private static final void FindingRow(Context context, Finding finding, zn composer, int changed) {
        i60 comp = (i60) composer;
        comp.a0(1272383337);
        int dirty;
        if((changed & 6) == 0) {
            dirty = changed | (comp.h(context) ? 4 : 2);
        }
        else {
            dirty = changed;
        }
        if((changed & 0x30) == 0) {
            dirty |= ((changed & 0x40) == 0 ? comp.f(finding) : comp.h(finding)) ? 32 : 16;
        }
        if(comp.R(dirty & 1, (dirty & 0x13) != 18)) {
            long dotColor = levelColor(finding.getLevel(), finding.getPast());
            v71 rowPolicy = u71.a(os.b, d3.o, comp, 0);
            int keyHash = Long.hashCode(comp.T);
            e01 locals = comp.l();
            ip0 modifier = ip0.a;
            lp0 rowModifier = xl.P(comp, modifier);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            ol setPolicy = d3.A;
            sa1.w(comp, setPolicy, rowPolicy);
            ol setLocals = d3.z;
            sa1.w(comp, setLocals, locals);
            Integer boxedKeyHash = keyHash;
            ol setKeyHash = d3.B;
            sa1.w(comp, setKeyHash, boxedKeyHash);
            sa1.t(comp);
            ol setModifier = d3.y;
            sa1.w(comp, setModifier, rowModifier);
            lp0 dotPadding = sx1.y(modifier, 0.0F, 6.0F, 0.0F, 13);
            qo0 boxPolicy = df.c(d3.f, false);
            int boxKeyHash = Long.hashCode(comp.T);
            e01 boxLocals = comp.l();
            lp0 boxModifier = xl.P(comp, dotPadding);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            sa1.w(comp, setPolicy, boxPolicy);
            sa1.w(comp, setLocals, boxLocals);
            w2.u(boxKeyHash, comp, setKeyHash, comp);
            sa1.w(comp, setModifier, boxModifier);
            // Current severe findings get a pulsing dot
            boolean pulse = !finding.getPast() && finding.getLevel() >= 3;
            UiKt.Dot_vJenqF0(dotColor, 10.0F, pulse, comp, 48, 0);
            comp.p(true);
            jb1.a(comp, ke1.m(modifier, 10.0F));
            th0 weight = new th0(1.0F, true);
            il columnPolicy = gl.a(os.c, d3.r, comp, 0);
            int columnKeyHash = Long.hashCode(comp.T);
            e01 columnLocals = comp.l();
            lp0 columnModifier = xl.P(comp, weight);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            sa1.w(comp, setPolicy, columnPolicy);
            sa1.w(comp, setLocals, columnLocals);
            w2.u(columnKeyHash, comp, setKeyHash, comp);
            sa1.w(comp, setModifier, columnModifier);
            String title = findingTitle(context, finding.getKey());
            String pastSuffix;
            if(finding.getPast()) {
                comp.Z(-1791372403);
                pastSuffix = "" + vb1.q(comp, R.string.diag_past);
                comp.p(false);
            }
            else {
                comp.Z(302076731);
                comp.p(false);
                pastSuffix = "";
            }
            String heading = title + pastSuffix;
            Pal pal = Pal.INSTANCE;
            long titleColor = finding.getPast() ? pal.getMuted_0d7_KjU() : pal.getText_0d7_KjU();
            fn1.b(heading, null, titleColor, vb1.g(15), u40.j, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 1597440, 0, 262058);
            String text = findingText(context, finding.getKey());
            long textColor = pal.getMuted_0d7_KjU();
            long textSize = vb1.g(13);
            fn1.b(text, sx1.y(modifier, 0.0F, 2.0F, 0.0F, 13), textColor, textSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24624, 0, 262120);
            if(!finding.getCodes().isEmpty()) {
                comp.Z(302381804);
                String codesText = vb1.p(R.string.diag_codes, new Object[]{mk.H0(finding.getCodes(), ", ", null, null, null, 62)}, comp);
                long codesColor = pal.getFaint_0d7_KjU();
                long codesSize = vb1.g(12);
                fn1.b(codesText, sx1.y(modifier, 0.0F, 2.0F, 0.0F, 13), codesColor, codesSize, null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24624, 0, 262120);
                comp.p(false);
            }
            else {
                comp.Z(302536959);
                comp.p(false);
            }
            comp.p(true);
            comp.p(true);
        }
        else {
            comp.U();
        }
        x41 restartScope = comp.t();
        if(restartScope != null) {
            restartScope.d = new sa((byte) 2, changed, context, finding);
        }
    }

    private static final is1 FindingRow$lambda$1(Context context, Finding finding, int changed, zn composer, int force) {
        FindingRow(context, finding, composer, cn.R(changed | 1));
        return is1.a;
    }

    public static final void FindingsCard(ObdViewModel model, boolean showEmpty, zn composer, int changed, int defaults) {
        i60 comp = (i60) composer;
        comp.a0(5966717);
        int dirty;
        if((changed & 6) == 0) {
            dirty = (((changed & 8) == 0 ? comp.f(model) : comp.h(model)) ? 4 : 2) | changed;
        }
        else {
            dirty = changed;
        }
        int showEmptyDefault = defaults & 2;
        if(showEmptyDefault != 0) {
            dirty |= 0x30;
        }
        else if((changed & 0x30) == 0) {
            dirty |= comp.g(showEmpty) ? 32 : 16;
        }
        x41 restartScope;
        if(comp.R(dirty & 1, (dirty & 0x13) != 18)) {
            if(showEmptyDefault != 0) {
                showEmpty = true;
            }
            Context context = (Context) comp.j(x4.b);
            if(model.getLastScan() == 0L) {
                comp.Z(1660934795);
                if(showEmpty) {
                    comp.Z(1439052617);
                    ConnectScreenKt.InfoCard(vb1.q(comp, R.string.diag_none), comp, 0);
                }
                else {
                    comp.Z(1661000453);
                }
                comp.p(false);
                comp.p(false);
                restartScope = comp.t();
                if(restartScope != null) {
                    restartScope.d = new ni(model, showEmpty, changed, defaults, (byte) 0);
                }
                return;
            }
            comp.Z(1661021285);
            comp.p(false);
            List<Finding> findings = model.getFindings();
            boolean hasSevere = false;
            for(Finding finding : findings) {
                if(!finding.getPast() && finding.getLevel() >= 3) {
                    hasSevere = true;
                    break;
                }
            }
            // MIL is lit although no codes were found
            boolean milWithoutCodes = false;
            if(findings.isEmpty()) {
                Readiness readiness = model.getReadiness();
                milWithoutCodes = readiness != null && readiness.getMilOn();
            }
            long borderColor;
            if(milWithoutCodes) {
                borderColor = sk.c(0.4F, Pal.INSTANCE.getWarn_0d7_KjU());
            }
            else if(findings.isEmpty()) {
                borderColor = sk.c(0.4F, Pal.INSTANCE.getOk_0d7_KjU());
            }
            else if(hasSevere) {
                borderColor = sk.c(0.45F, Pal.INSTANCE.getDanger_0d7_KjU());
            }
            else {
                borderColor = sk.c(0.4F, Pal.INSTANCE.getWarn_0d7_KjU());
            }
            lp0 fillWidth = ke1.d(ip0.a, 1.0F);
            sk[] gradient = new sk[2];
            gradient[0] = new sk(bd0.e(4279442480L));
            gradient[1] = new sk(bd0.e(4279310892L));
            UiKt.DarkCard_71WW8_c(fillWidth, borderColor, za1.j(ad0.h0(gradient)), 0.0F, null, ym.R(-1216350603, new oi(milWithoutCodes, findings, context), comp), comp, 196998, 24);
        }
        else {
            comp.U();
        }
        restartScope = comp.t();
        if(restartScope == null) {
            return;
        }
        restartScope.d = new ni(model, showEmpty, changed, defaults, (byte) 1);
    }

    private static final is1 FindingsCard$lambda$0(ObdViewModel model, boolean showEmpty, int changed, int defaults, zn composer, int force) {
        FindingsCard(model, showEmpty, composer, cn.R(changed | 1), defaults);
        return is1.a;
    }

    private static final is1 FindingsCard$lambda$2(boolean milWithoutCodes, List findings, Context context, jl scope, zn composer, int changed) {
        boolean shouldRun = (changed & 0x11) != 16;
        i60 comp = (i60) composer;
        if(comp.R(changed & 1, shouldRun)) {
            String title = vb1.q(comp, R.string.diag_title);
            Pal pal = Pal.INSTANCE;
            fn1.b(title, null, pal.getText_0d7_KjU(), vb1.g(17), u40.k, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 1597440, 0, 262058);
            ip0 modifier = ip0.a;
            jb1.a(comp, ke1.f(modifier, 8.0F));
            if(milWithoutCodes) {
                comp.Z(338449342);
                fn1.b(vb1.q(comp, R.string.diag_mil_nocodes), null, pal.getWarnText_0d7_KjU(), vb1.g(14), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
                comp.p(false);
            }
            else if(findings.isEmpty()) {
                comp.Z(338584905);
                fn1.b(vb1.q(comp, R.string.diag_ok), null, pal.getOkText_0d7_KjU(), vb1.g(14), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
                comp.p(false);
            }
            else {
                comp.Z(338681005);
                comp.p(false);
            }
            il columnPolicy = gl.a(new tb(12.0F, new pb((byte) 0)), d3.r, comp, 6);
            int keyHash = Long.hashCode(comp.T);
            e01 locals = comp.l();
            lp0 columnModifier = xl.P(comp, modifier);
            comp.c0();
            if(comp.S) {
                comp.k();
            }
            else {
                comp.l0();
            }
            sa1.w(comp, d3.A, columnPolicy);
            sa1.w(comp, d3.z, locals);
            Integer boxedKeyHash = keyHash;
            sa1.w(comp, d3.B, boxedKeyHash);
            sa1.t(comp);
            sa1.w(comp, d3.y, columnModifier);
            comp.Z(-1059708191);
            for(Finding finding : (List<Finding>) findings) {
                FindingRow(context, finding, comp, Finding.$stable << 3);
            }
            comp.p(false);
            comp.p(true);
            jb1.a(comp, ke1.f(modifier, 10.0F));
            fn1.b(vb1.q(comp, R.string.diag_scope), null, Pal.INSTANCE.getFaint_0d7_KjU(), vb1.g(12), null, null, 0L, null, 0L, 0, false, 0, 0, null, comp, 24576, 0, 262122);
        }
        else {
            comp.U();
        }
        return is1.a;
    }

    private static final is1 FindingsCard$lambda$3(ObdViewModel model, boolean showEmpty, int changed, int defaults, zn composer, int force) {
        FindingsCard(model, showEmpty, composer, cn.R(changed | 1), defaults);
        return is1.a;
    }

    public static is1 invokeCarInfoPage(jl scope, ObdViewModel model, b50 onOpen, int changed, int defaults, zn composer, int force) {
        return CarInfoPage$lambda$5(scope, model, onOpen, changed, defaults, composer, force);
    }

    public static is1 runDiagAction(ObdViewModel model, boolean connected) {
        return DiagPage$lambda$0$0(connected, model);
    }

    public static final String bodyText(Context context, String body) {
        // Dispatch on the hash first, then compare the string
        int hash = body.hashCode();
        if(hash != 116515) {
            if(hash != 103910871) {
                if(hash == 1064527561 && body.equals("minibus")) {
                    return context.getString(R.string.body_minibus);
                }
            }
            else if(body.equals("mixto")) {
                return context.getString(R.string.body_mixto);
            }
        }
        else if(body.equals("")) {
            return context.getString(R.string.body_van);
        }
        return body;
    }

    public static is1 updateFindingsCard(ObdViewModel model, boolean showEmpty, int changed, int defaults, zn composer, int force) {
        return FindingsCard$lambda$3(model, showEmpty, changed, defaults, composer, force);
    }

    public static is1 emptyAction() {
        return CarInfoPage$lambda$0$0();
    }

    public static final String displacementText(Context context, String cc) {
        Integer ccValue = nh1.A(10, cc);
        if(ccValue != null) {
            int value = ccValue;
            Locale locale = Locale.getDefault();
            String liters = String.format(locale, "", Arrays.copyOf(new Object[]{value / 1000.0}, 1));
            return context.getString(R.string.disp_fmt, liters, String.valueOf(value));
        }
        return cc;
    }

    public static is1 updateFindingRow(Context context, Finding finding, int changed, zn composer, int force) {
        return FindingRow$lambda$1(context, finding, changed, composer, force);
    }

    public static is1 updateDiagPage(jl scope, ObdViewModel model, int changed, zn composer, int force) {
        return DiagPage$lambda$1(scope, model, changed, composer, force);
    }

    // Title and text resources for a finding key
    private static final ny0 findingRes(String key) {
        switch(key) {
            case "air": {
                return new ny0(R.string.d_air_t, R.string.d_air_x);
            }
            case "boost": {
                return new ny0(R.string.d_boost_t, R.string.d_boost_x);
            }
            case "cooling": {
                return new ny0(R.string.d_cooling_t, R.string.d_cooling_x);
            }
            case "egr": {
                return new ny0(R.string.d_egr_t, R.string.d_egr_x);
            }
            case "exhaust": {
                return new ny0(R.string.d_exhaust_t, R.string.d_exhaust_x);
            }
            case "fuel": {
                return new ny0(R.string.d_fuel_t, R.string.d_fuel_x);
            }
            case "gearbox": {
                return new ny0(R.string.d_gearbox_t, R.string.d_gearbox_x);
            }
            case "glow": {
                return new ny0(R.string.d_glow_t, R.string.d_glow_x);
            }
            case "injector": {
                return new ny0(R.string.d_injector_t, R.string.d_injector_x);
            }
            case "limp": {
                return new ny0(R.string.d_limp_t, R.string.d_limp_x);
            }
            case "misfire": {
                return new ny0(R.string.d_misfire_t, R.string.d_misfire_x);
            }
            case "mixture": {
                return new ny0(R.string.d_mixture_t, R.string.d_mixture_x);
            }
            case "pedal": {
                return new ny0(R.string.d_pedal_t, R.string.d_pedal_x);
            }
            case "power": {
                return new ny0(R.string.d_power_t, R.string.d_power_x);
            }
            case "sensor": {
                return new ny0(R.string.d_sensor_t, R.string.d_sensor_x);
            }
            case "speed": {
                return new ny0(R.string.d_speed_t, R.string.d_speed_x);
            }
            default:
                break;
        }
        return new ny0(R.string.d_can_t, R.string.d_can_x);
    }

    public static final String findingText(Context context, String key) {
        return context.getString(((Number) findingRes(key).f).intValue());
    }

    public static final String findingTitle(Context context, String key) {
        return context.getString(((Number) findingRes(key).e).intValue());
    }

    public static final String fuelText(Context context, String fuel) {
        switch(fuel) {
            case "cng": {
                return context.getString(R.string.fuel_cng);
            }
            case "diesel": {
                return context.getString(R.string.fuel_diesel);
            }
            case "electric": {
                return context.getString(R.string.fuel_electric);
            }
            case "flex": {
                return context.getString(R.string.fuel_flex);
            }
            case "hybrid": {
                return context.getString(R.string.fuel_hybrid);
            }
            case "lpg": {
                return context.getString(R.string.fuel_lpg);
            }
            case "petrol": {
                return context.getString(R.string.fuel_petrol);
            }
            default: {
                return fuel;
            }
        }
    }

    public static is1 refreshFindingsCard(ObdViewModel model, boolean showEmpty, int changed, int defaults, zn composer, int force) {
        return FindingsCard$lambda$0(model, showEmpty, changed, defaults, composer, force);
    }

    public static is1 refreshCarStrip(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        return CarStrip$lambda$1(model, onClick, changed, composer, force);
    }

    public static is1 updateCarStrip(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        return CarStrip$lambda$0(model, onClick, changed, composer, force);
    }

    public static is1 drawFindingsContent(boolean milWithoutCodes, List findings, Context context, jl scope, zn composer, int changed) {
        return FindingsCard$lambda$2(milWithoutCodes, findings, context, scope, composer, changed);
    }

    public static is1 identifyCar(ObdViewModel model) {
        return CarInfoPage$lambda$1$0(model);
    }

    public static is1 drawSpecRows(Context context, CarSpec spec, Car car, boolean connected, ObdViewModel model, jl scope, zn composer, int changed) {
        return CarInfoPage$lambda$4(context, spec, car, connected, model, scope, composer, changed);
    }

    private static final long levelColor(int level, boolean past) {
        if(past) {
            return Pal.INSTANCE.getDim_0d7_KjU();
        }
        if(level >= 3) {
            return Pal.INSTANCE.getDanger_0d7_KjU();
        }
        return level == 2 ? Pal.INSTANCE.getWarn_0d7_KjU() : bd0.e(4286556376L);
    }

    public static is1 redrawCarStrip(ObdViewModel model, b50 onClick, int changed, zn composer, int force) {
        return CarStrip$lambda$3(model, onClick, changed, composer, force);
    }

    public static is1 drawCarStripContent(Accent accent, ObdViewModel model, Car car, CarSpec spec, Context context, jl scope, zn composer, int changed) {
        return CarStrip$lambda$2(accent, model, car, spec, context, scope, composer, changed);
    }

    public static final List<ny0> specRows(Context context, CarSpec spec, String vin, String protocolName) {
        ArrayList<ny0> rows = new ArrayList<>();
        specRows$add(rows, context, R.string.f_make, spec.getMake());
        specRows$add(rows, context, R.string.f_model, spec.getModel());
        String yearLabel = context.getString(R.string.f_year);
        String year = spec.getYear();
        if(year.length() == 0) {
            year = context.getString(R.string.year_unknown);
        }
        rows.add(new ny0(yearLabel, year));
        specRows$add(rows, context, R.string.f_engine, spec.getEngine());
        specRows$add(rows, context, R.string.f_displacement, (spec.getDisplacement().length() > 0 ? displacementText(context, spec.getDisplacement()) : ""));
        specRows$add(rows, context, R.string.f_fuel, fuelText(context, spec.getFuel()));
        if(gh1.E(spec.getPower(), '|')) {
            List parts = gh1.R(spec.getPower(), new char[]{});
            String power = context.getString(R.string.power_fmt, (String) parts.get(0), (String) parts.get(1));
            specRows$add(rows, context, R.string.f_power, power);
        }
        specRows$add(rows, context, R.string.f_body, bodyText(context, spec.getBody()));
        if(gh1.E(spec.getWheelbase(), '|')) {
            List parts = gh1.R(spec.getWheelbase(), new char[]{});
            String size = context.getString(R.string.size_fmt, (String) parts.get(0), (String) parts.get(1));
            specRows$add(rows, context, R.string.f_size, size);
        }
        specRows$add(rows, context, R.string.f_drive, spec.getDrive());
        specRows$add(rows, context, R.string.f_gearbox, spec.getGearbox());
        String country = "";
        if(spec.getCountry().length() > 0) {
            country = new Locale("", spec.getCountry()).getDisplayCountry(Locale.getDefault());
        }
        specRows$add(rows, context, R.string.f_country, country);
        if(vin.length() > 0) {
            rows.add(new ny0("", vin));
        }
        specRows$add(rows, context, R.string.f_ecu, spec.getEcuName());
        specRows$add(rows, context, R.string.f_ecu_part, spec.getEcuPart());
        specRows$add(rows, context, R.string.f_calibration, spec.getCalibration());
        specRows$add(rows, context, R.string.f_obd, spec.getObdStd());
        specRows$add(rows, context, R.string.report_protocol, protocolName);
        return rows;
    }

    // Adds a labelled row only when the value is not empty
    private static final void specRows$add(List<ny0> rows, Context context, int labelRes, String value) {
        if(value.length() > 0) {
            rows.add(new ny0(context.getString(labelRes), value));
        }
    }

    public static final String specSummary(Context context, CarSpec spec) {
        String displacement = spec.getDisplacement();
        if(displacement.length() <= 0) {
            displacement = null;
        }
        if(displacement != null) {
            Number cc = nh1.A(10, displacement);
            if(cc != null) {
                int value = cc.intValue();
                Locale locale = Locale.getDefault();
                String liters = String.format(locale, "", Arrays.copyOf(new Object[]{value / 1000.0}, 1));
                displacement = w2.m(liters, " ", context.getString(R.string.u_l));
            }
        }
        String fuel = spec.getFuel();
        if(fuel.length() <= 0) {
            fuel = null;
        }
        String fuelLabel = fuel != null ? fuelText(context, fuel) : null;
        String engine = spec.getEngine();
        String engineText = engine.length() <= 0 ? null : engine;
        String year = spec.getYear();
        // Joins the non-empty parts
        return mk.H0(hc.n0(new String[]{displacement, fuelLabel, engineText, year.length() > 0 ? year : null}), "", null, null, null, 62);
    }
}
