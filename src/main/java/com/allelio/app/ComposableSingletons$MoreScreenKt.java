package com.allelio.app;

import unnamed.fn1;
import unnamed.i60;
import unnamed.is1;
import unnamed.ol;
import unnamed.q50;
import unnamed.r50;
import unnamed.vb1;
import unnamed.w71;
import unnamed.xm;
import unnamed.zm;
import unnamed.zn;

/**
 * Holds five shared content lambdas for the more screen, each created once at class load and
 * returned unchanged by its getter.
 */
public final class ComposableSingletons$MoreScreenKt {
   public static final ComposableSingletons$MoreScreenKt INSTANCE = new ComposableSingletons$MoreScreenKt();
   private static r50 cancelDialogContentLambda;
   private static q50 languageContentLambda;
   private static r50 deleteContentLambda;
   private static r50 cancelContentLambda;
   private static q50 deleteCarTextContentLambda;

   static {
      // Tags used here are zm 18 to 20 and ol 14 and 15. A new entry needs a byte unused in any
      // singleton class.
      xm lambda = new xm(-1576484529, false, new zm((byte)18));
      cancelDialogContentLambda = lambda;
      lambda = new xm(538171542, false, new ol((byte)14));
      languageContentLambda = lambda;
      lambda = new xm(1993765295, false, new zm((byte)19));
      deleteContentLambda = lambda;
      lambda = new xm(1382496237, false, new zm((byte)20));
      cancelContentLambda = lambda;
      lambda = new xm(-173724121, false, new ol((byte)15));
      deleteCarTextContentLambda = lambda;
   }

   public static is1 cancelContent(w71 scope, zn composer, int changed) {
      return cancelContentBody(scope, composer, changed);
   }

   /**
    * cancelDialogContent and cancelContent both render R.string.cancel but have separate keys
    * -1576484529 and 1382496237. Each getter hands out its own instance.
    */
   public static is1 cancelDialogContent(w71 scope, zn composer, int changed) {
      return cancelDialogContentBody(scope, composer, changed);
   }

   public static is1 deleteCarTextContent(zn composer, int changed) {
      return deleteCarTextContentBody(composer, changed);
   }

   public static is1 languageContent(zn composer, int changed) {
      return languageContentBody(composer, changed);
   }

   public static is1 deleteContent(w71 scope, zn composer, int changed) {
      return deleteContentBody(scope, composer, changed);
   }

   // each body renders only when its inputs changed, otherwise the group is skipped
   private static final is1 cancelContentBody(w71 scope, zn composer, int changed) {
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

   private static final is1 deleteContentBody(w71 scope, zn composer, int changed) {
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // Colours the label with Pal's danger colour but passes no u40 value, so its trailing
         // ints are 0 and 262138. The errors screen's clear label, which also sets u40.j, uses
         // 1572864 and 262074.
         fn1.b(vb1.q(composerImpl, R.string.delete), null, Pal.INSTANCE.getDanger_0d7_KjU(), 0L, null, null, 0L, null, 0L, 0,
               false, 0, 0, null, composerImpl, 0, 0, 262138);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 languageContentBody(zn composer, int changed) {
      // Skips only when changed & 3 equals 2. 0 or 3 renders.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.language), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 cancelDialogContentBody(w71 scope, zn composer, int changed) {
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

   private static final is1 deleteCarTextContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.delete_car_text), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
               0, 0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   public final r50 getLambda$_1576484529$app() {
      return cancelDialogContentLambda;
   }

   public final q50 getLambda$_173724121$app() {
      return deleteCarTextContentLambda;
   }

   public final r50 getLambda$1382496237$app() {
      return cancelContentLambda;
   }

   public final r50 getLambda$1993765295$app() {
      return deleteContentLambda;
   }

   public final q50 getLambda$538171542$app() {
      return languageContentLambda;
   }
}
