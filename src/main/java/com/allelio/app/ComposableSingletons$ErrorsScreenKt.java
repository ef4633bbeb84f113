package com.allelio.app;

import unnamed.fn1;
import unnamed.i60;
import unnamed.is1;
import unnamed.ol;
import unnamed.q50;
import unnamed.r50;
import unnamed.u40;
import unnamed.vb1;
import unnamed.w71;
import unnamed.xm;
import unnamed.zm;
import unnamed.zn;

/**
 * Holds six shared content lambdas for the errors screen, each created once at class load and
 * returned unchanged by its getter.
 */
public final class ComposableSingletons$ErrorsScreenKt {
   public static final ComposableSingletons$ErrorsScreenKt INSTANCE = new ComposableSingletons$ErrorsScreenKt();
   private static r50 noCodesLogContentLambda;
   private static r50 clearContentLambda;
   private static r50 cancelContentLambda;
   private static q50 clearTitleContentLambda;
   private static q50 clearTextContentLambda;
   private static r50 okContentLambda;

   static {
      // Tags used here are zm 14 to 17 and ol 12 and 13, and none of them is reused by the other
      // singleton classes.
      xm lambda = new xm(-822145694, false, new zm((byte)14));
      noCodesLogContentLambda = lambda;
      lambda = new xm(-1042973512, false, new zm((byte)15));
      clearContentLambda = lambda;
      lambda = new xm(1409518070, false, new zm((byte)16));
      cancelContentLambda = lambda;
      lambda = new xm(-1228009839, false, new ol((byte)12));
      clearTitleContentLambda = lambda;
      lambda = new xm(-1764048, false, new ol((byte)13));
      clearTextContentLambda = lambda;
      lambda = new xm(2089414409, false, new zm((byte)17));
      okContentLambda = lambda;
   }

   public static is1 clearContent(w71 scope, zn composer, int changed) {
      return clearContentBody(scope, composer, changed);
   }

   public static is1 noCodesLogContent(w71 scope, zn composer, int changed) {
      return noCodesLogContentBody(scope, composer, changed);
   }

   public static is1 okContent(w71 scope, zn composer, int changed) {
      return okContentBody(scope, composer, changed);
   }

   public static is1 clearTextContent(zn composer, int changed) {
      return clearTextContentBody(composer, changed);
   }

   public static is1 cancelContent(w71 scope, zn composer, int changed) {
      return cancelContentBody(scope, composer, changed);
   }

   public static is1 clearTitleContent(zn composer, int changed) {
      return clearTitleContentBody(composer, changed);
   }

   // each body renders only when its inputs changed, otherwise the group is skipped
   private static final is1 cancelContentBody(w71 scope, zn composer, int changed) {
      // Skips only when changed & 0x11 equals 16. Any value with bit 0 set, such as 17, always
      // renders.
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

   private static final is1 clearContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // This is the only body here that combines a Pal colour with a u40 value. It pairs them
         // with 1572864 and 262074, while the plain text bodies use 0 and 262142.
         fn1.b(vb1.q(composerImpl, R.string.clear), null, Pal.INSTANCE.getDanger_0d7_KjU(), 0L, u40.j, null, 0L, null, 0L, 0,
               false, 0, 0, null, composerImpl, 1572864, 0, 262074);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 clearTitleContentBody(zn composer, int changed) {
      // Skips only when changed & 3 equals 2. changed = 0 renders on the first pass.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.clear_title), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 clearTextContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.clear_text), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 noCodesLogContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // Uses vb1.g(13) with 24576 and 262126, the same combination as the pair_hint and
         // open_wifi_settings rows on the connect screen.
         fn1.b(vb1.q(composerImpl, R.string.no_codes_log), null, 0L, vb1.g(13), null, null, 0L, null, 0L, 0, false, 0, 0, null,
               composerImpl, 24576, 0, 262126);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   public final r50 getLambda$_1042973512$app() {
      return clearContentLambda;
   }

   public final q50 getLambda$_1228009839$app() {
      return clearTitleContentLambda;
   }

   public final q50 getLambda$_1764048$app() {
      return clearTextContentLambda;
   }

   /**
    * The '_' prefix marks a negative key, so this returns the lambda built with -822145694.
    */
   public final r50 getLambda$_822145694$app() {
      return noCodesLogContentLambda;
   }

   public final r50 getLambda$1409518070$app() {
      return cancelContentLambda;
   }

   public final r50 getLambda$2089414409$app() {
      return okContentLambda;
   }
}
