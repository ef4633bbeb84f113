package com.allelio.app;

import java.util.ArrayList;

import unnamed.b90;
import unnamed.ct1;
import unnamed.e90;
import unnamed.fn1;
import unnamed.g90;
import unnamed.i60;
import unnamed.ip0;
import unnamed.is1;
import unnamed.jb1;
import unnamed.ke1;
import unnamed.ol;
import unnamed.q50;
import unnamed.r50;
import unnamed.sa1;
import unnamed.sk;
import unnamed.tf1;
import unnamed.u40;
import unnamed.vb1;
import unnamed.w2;
import unnamed.w71;
import unnamed.wj1;
import unnamed.xm;
import unnamed.y4;
import unnamed.zm;
import unnamed.zn;

/**
 * Holds fifteen shared content lambdas for the connect screen. Each is built once in the static
 * block, and its getter always returns that same instance.
 */
public final class ComposableSingletons$ConnectScreenKt {
   public static final ComposableSingletons$ConnectScreenKt INSTANCE = new ComposableSingletons$ConnectScreenKt();
   private static r50 connLogContentLambda;
   private static r50 settingsIconContentLambda;
   private static r50 demoModeContentLambda;
   private static r50 withoutConnectionContentLambda;
   private static r50 okContentLambda;
   private static q50 helpTitleContentLambda;
   private static q50 helpTextContentLambda;
   private static q50 ipAddressContentLambda;
   private static q50 portContentLambda;
   private static r50 wifiSettingsContentLambda;
   private static r50 shareContentLambda;
   private static r50 okButtonContentLambda;
   private static q50 connLogTextContentLambda;
   private static r50 saveContentLambda;
   private static r50 cancelContentLambda;

   static {
      // Tag bytes do not repeat across these singleton classes: zm 3 to 12 and ol 7 to 11 are used
      // here. A new lambda needs a byte that no other class has taken.
      xm lambda = new xm(-178002019, false, new zm((byte)3));
      connLogContentLambda = lambda;
      lambda = new xm(1874997307, false, new zm((byte)9));
      settingsIconContentLambda = lambda;
      lambda = new xm(-1586705799, false, new zm((byte)10));
      demoModeContentLambda = lambda;
      lambda = new xm(-478043344, false, new zm((byte)11));
      withoutConnectionContentLambda = lambda;
      // okContentLambda and okButtonContentLambda render the same R.string.ok text but have
      // separate keys and tags. Folding them into one would change what one of the two getters
      // returns.
      lambda = new xm(498209935, false, new zm((byte)12));
      okContentLambda = lambda;
      lambda = new xm(313173608, false, new ol((byte)7));
      helpTitleContentLambda = lambda;
      lambda = new xm(1539419399, false, new ol((byte)8));
      helpTextContentLambda = lambda;
      lambda = new xm(500163922, false, new ol((byte)9));
      ipAddressContentLambda = lambda;
      lambda = new xm(1463606793, false, new ol((byte)10));
      portContentLambda = lambda;
      lambda = new xm(822337489, false, new zm((byte)4));
      wifiSettingsContentLambda = lambda;
      lambda = new xm(-579278934, false, new zm((byte)5));
      shareContentLambda = lambda;
      lambda = new xm(810015080, false, new zm((byte)6));
      okButtonContentLambda = lambda;
      lambda = new xm(550549827, false, new ol((byte)11));
      connLogTextContentLambda = lambda;
      lambda = new xm(1563920469, false, new zm((byte)7));
      saveContentLambda = lambda;
      lambda = new xm(1231277331, false, new zm((byte)8));
      cancelContentLambda = lambda;
   }

   public static is1 settingsIconContent(w71 scope, zn composer, int changed) {
      return settingsIconContentBody(scope, composer, changed);
   }

   public static is1 connLogContent(w71 scope, zn composer, int changed) {
      return connLogContentBody(scope, composer, changed);
   }

   public static is1 withoutConnectionContent(w71 scope, zn composer, int changed) {
      return withoutConnectionContentBody(scope, composer, changed);
   }

   public static is1 cancelContent(w71 scope, zn composer, int changed) {
      return cancelContentBody(scope, composer, changed);
   }

   public static is1 helpTitleContent(zn composer, int changed) {
      return helpTitleContentBody(composer, changed);
   }

   public static is1 okButtonContent(w71 scope, zn composer, int changed) {
      return okButtonContentBody(scope, composer, changed);
   }

   public static is1 wifiSettingsContent(w71 scope, zn composer, int changed) {
      return wifiSettingsContentBody(scope, composer, changed);
   }

   public static is1 connLogTextContent(zn composer, int changed) {
      return connLogTextContentBody(composer, changed);
   }

   public static is1 demoModeContent(w71 scope, zn composer, int changed) {
      return demoModeContentBody(scope, composer, changed);
   }

   public static is1 portContent(zn composer, int changed) {
      return portContentBody(composer, changed);
   }

   public static is1 helpTextContent(zn composer, int changed) {
      return helpTextContentBody(composer, changed);
   }

   public static is1 saveContent(w71 scope, zn composer, int changed) {
      return saveContentBody(scope, composer, changed);
   }

   // each body renders only when its inputs changed, otherwise the group is skipped
   private static final is1 cancelContentBody(w71 scope, zn composer, int changed) {
      // Skips only when changed & 0x11 is exactly 16. For example, changed = 16 skips, while 17
      // renders because bit 0 is set.
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.cancel), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 portContentBody(zn composer, int changed) {
      // Skips only when changed & 3 is exactly 2. changed = 0 renders, and 3 also renders because
      // bit 0 is set.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.port), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 helpTextContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.help_text), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 saveContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.save), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 settingsIconContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // the settings icon is built once and then cached
         g90 settingsIcon = sa1.a;
         // sa1.a is a static slot shared by every composition. Once it is non-null the path below
         // is never rebuilt, so edits to the path only take effect when the slot starts out null.
         if (settingsIcon == null) {
            // Every absolute path coordinate below lies between 2 and 22, inside the 24-unit sizes
            // passed here.
            e90 iconBuilder = new e90("Rounded.Settings", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
            int defaultFillType = ct1.a;
            tf1 fill = new tf1(sk.b);
            y4 path = w2.g(19.5F, 12.0F);
            path.l(0.0F, -0.23F, -0.01F, -0.45F, -0.03F, -0.68F);
            path.t(1.86F, -1.41F);
            path.l(0.4F, -0.3F, 0.51F, -0.86F, 0.26F, -1.3F);
            path.t(-1.87F, -3.23F);
            path.l(-0.25F, -0.44F, -0.79F, -0.62F, -1.25F, -0.42F);
            path.t(-2.15F, 0.91F);
            path.l(-0.37F, -0.26F, -0.76F, -0.49F, -1.17F, -0.68F);
            path.t(-0.29F, -2.31F);
            path.k(14.8F, 2.38F, 14.37F, 2.0F, 13.87F, 2.0F);
            path.q(-3.73F);
            path.k(9.63F, 2.0F, 9.2F, 2.38F, 9.14F, 2.88F);
            path.s(8.85F, 5.19F);
            path.l(-0.41F, 0.19F, -0.8F, 0.42F, -1.17F, 0.68F);
            path.s(5.53F, 4.96F);
            path.l(-0.46F, -0.2F, -1.0F, -0.02F, -1.25F, 0.42F);
            path.s(2.41F, 8.62F);
            path.l(-0.25F, 0.44F, -0.14F, 0.99F, 0.26F, 1.3F);
            path.t(1.86F, 1.41F);
            path.k(4.51F, 11.55F, 4.5F, 11.77F, 4.5F, 12.0F);
            path.x(0.01F, 0.45F, 0.03F, 0.68F);
            path.t(-1.86F, 1.41F);
            path.l(-0.4F, 0.3F, -0.51F, 0.86F, -0.26F, 1.3F);
            path.t(1.87F, 3.23F);
            path.l(0.25F, 0.44F, 0.79F, 0.62F, 1.25F, 0.42F);
            path.t(2.15F, -0.91F);
            path.l(0.37F, 0.26F, 0.76F, 0.49F, 1.17F, 0.68F);
            path.t(0.29F, 2.31F);
            path.k(9.2F, 21.62F, 9.63F, 22.0F, 10.13F, 22.0F);
            path.q(3.73F);
            path.l(0.5F, 0.0F, 0.93F, -0.38F, 0.99F, -0.88F);
            path.t(0.29F, -2.31F);
            path.l(0.41F, -0.19F, 0.8F, -0.42F, 1.17F, -0.68F);
            path.t(2.15F, 0.91F);
            path.l(0.46F, 0.2F, 1.0F, 0.02F, 1.25F, -0.42F);
            path.t(1.87F, -3.23F);
            path.l(0.25F, -0.44F, 0.14F, -0.99F, -0.26F, -1.3F);
            path.t(-1.86F, -1.41F);
            path.k(19.49F, 12.45F, 19.5F, 12.23F, 19.5F, 12.0F);
            path.i();
            path.u(12.04F, 15.5F);
            path.l(-1.93F, 0.0F, -3.5F, -1.57F, -3.5F, -3.5F);
            path.x(1.57F, -3.5F, 3.5F, -3.5F);
            path.x(3.5F, 1.57F, 3.5F, 3.5F);
            path.w(13.97F, 15.5F, 12.04F, 15.5F);
            path.i();
            e90.a(iconBuilder, (ArrayList) path.f, 0, fill);
            settingsIcon = iconBuilder.b();
            // The slot is written only after b() returns. If building throws, sa1.a stays null and
            // the next render tries again.
            sa1.a = settingsIcon;
         }
         ip0 modifier = ip0.a;
         // The 18, 6 and 13 sizes and the trailing ints 432/8 and 24576/262126 match
         // wifiSettingsContentBody, which makes the same three calls. Change them in both places
         // to keep the two in step.
         b90.a(settingsIcon, null, ke1.j(modifier, 18.0F), 0L, composerImpl, 432, 8);
         jb1.a(composerImpl, ke1.m(modifier, 6.0F));
         fn1.b(vb1.q(composerImpl, R.string.pair_hint), null, 0L, vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0, null,
               composerImpl, 24576, 0, 262126);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 helpTitleContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.help_title), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 okContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.ok), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 ipAddressContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.ip_address), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 connLogTextContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.conn_log), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 okButtonContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.ok), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 wifiSettingsContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // This body reads its icon from jb1.i() on every render rather than from a slot like
         // sa1.a above.
         g90 wifiIcon = jb1.i();
         ip0 modifier = ip0.a;
         b90.a(wifiIcon, null, ke1.j(modifier, 18.0F), 0L, composerImpl, 432, 8);
         jb1.a(composerImpl, ke1.m(modifier, 6.0F));
         fn1.b(vb1.q(composerImpl, R.string.open_wifi_settings), null, 0L, vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0,
               null, composerImpl, 24576, 0, 262126);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 demoModeContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // Each body in these classes that passes a u40 value also passes 1572864 as the first
         // trailing int. Keep the two together when changing that argument.
         fn1.b(vb1.q(composerImpl, R.string.demo_mode), null, 0L, 0L, u40.i, null, 0L, new wj1(3), 0L, 0, false, 0, 0, null,
               composerImpl, 1572864, 0, 261054);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 connLogContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // R.string.conn_log is also rendered by connLogTextContentBody, the scope-less q50 form.
         // The two bodies have different parameter lists and cannot stand in for each other.
         fn1.b(vb1.q(composerImpl, R.string.conn_log), null, 0L, 0L, u40.i, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
               1572864, 0, 262078);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 withoutConnectionContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // The colour is read from Pal.INSTANCE on every render, and like demoModeContentBody this
         // passes new wj1(3). Its trailing int 261114 differs from demoMode's 261054, which also
         // sets u40.i.
         fn1.b(vb1.q(composerImpl, R.string.without_connection), null, Pal.INSTANCE.getMuted_0d7_KjU(), 0L, null, null, 0L,
               new wj1(3), 0L, 0, false, 0, 0, null, composerImpl, 0, 0, 261114);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 shareContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.share), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   public static is1 ipAddressContent(zn composer, int changed) {
      return ipAddressContentBody(composer, changed);
   }

   public static is1 shareContent(w71 scope, zn composer, int changed) {
      return shareContentBody(scope, composer, changed);
   }

   public static is1 okContent(w71 scope, zn composer, int changed) {
      return okContentBody(scope, composer, changed);
   }

   /**
    * Getter suffix equals the key, with '_' standing for a leading minus. _1586705799 returns the
    * lambda keyed -1586705799.
    */
   public final r50 getLambda$_1586705799$app() {
      return demoModeContentLambda;
   }

   public final r50 getLambda$_178002019$app() {
      return connLogContentLambda;
   }

   public final r50 getLambda$_478043344$app() {
      return withoutConnectionContentLambda;
   }

   public final r50 getLambda$_579278934$app() {
      return shareContentLambda;
   }

   public final r50 getLambda$1231277331$app() {
      return cancelContentLambda;
   }

   public final q50 getLambda$1463606793$app() {
      return portContentLambda;
   }

   public final q50 getLambda$1539419399$app() {
      return helpTextContentLambda;
   }

   public final r50 getLambda$1563920469$app() {
      return saveContentLambda;
   }

   public final r50 getLambda$1874997307$app() {
      return settingsIconContentLambda;
   }

   public final q50 getLambda$313173608$app() {
      return helpTitleContentLambda;
   }

   public final r50 getLambda$498209935$app() {
      return okContentLambda;
   }

   public final q50 getLambda$500163922$app() {
      return ipAddressContentLambda;
   }

   public final q50 getLambda$550549827$app() {
      return connLogTextContentLambda;
   }

   public final r50 getLambda$810015080$app() {
      return okButtonContentLambda;
   }

   public final r50 getLambda$822337489$app() {
      return wifiSettingsContentLambda;
   }
}
