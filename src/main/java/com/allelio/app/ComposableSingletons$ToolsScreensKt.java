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
 * Holds six shared content lambdas for the tools screens, each created once at class load and
 * returned unchanged by its getter.
 */
public final class ComposableSingletons$ToolsScreensKt {
   public static final ComposableSingletons$ToolsScreensKt INSTANCE = new ComposableSingletons$ToolsScreensKt();
   private static r50 saveContentLambda;
   private static r50 cancelButtonContentLambda;
   private static q50 everyKmContentLambda;
   private static q50 everyMoContentLambda;
   private static r50 saveButtonContentLambda;
   private static r50 cancelContentLambda;

   static {
      // Tags used here are zm 21 to 24 and ol 17 and 18. None repeats in the other singleton
      // classes.
      xm lambda = new xm(-457658101, false, new zm((byte)21));
      saveContentLambda = lambda;
      // The save and saveButton lambdas render the same R.string.save text, and cancel and
      // cancelButton both render R.string.cancel. They are still four separate instances with
      // distinct keys, so callers of one getter are not affected by the others.
      lambda = new xm(1914058765, false, new zm((byte)22));
      cancelButtonContentLambda = lambda;
      lambda = new xm(292542499, false, new ol((byte)17));
      everyKmContentLambda = lambda;
      lambda = new xm(-473959526, false, new ol((byte)18));
      everyMoContentLambda = lambda;
      lambda = new xm(-1588453694, false, new zm((byte)23));
      saveButtonContentLambda = lambda;
      lambda = new xm(-641415808, false, new zm((byte)24));
      cancelContentLambda = lambda;
   }

   public static is1 saveContent(w71 scope, zn composer, int changed) {
      return saveContentBody(scope, composer, changed);
   }

   public static is1 everyKmContent(zn composer, int changed) {
      return everyKmContentBody(composer, changed);
   }

   public static is1 saveButtonContent(w71 scope, zn composer, int changed) {
      return saveButtonContentBody(scope, composer, changed);
   }

   public static is1 everyMoContent(zn composer, int changed) {
      return everyMoContentBody(composer, changed);
   }

   public static is1 cancelContent(w71 scope, zn composer, int changed) {
      return cancelContentBody(scope, composer, changed);
   }

   public static is1 cancelButtonContent(w71 scope, zn composer, int changed) {
      return cancelButtonContentBody(scope, composer, changed);
   }

   // each body renders only when its inputs changed, otherwise the group is skipped
   private static final is1 cancelButtonContentBody(w71 scope, zn composer, int changed) {
      // Skips only when changed & 0x11 equals 16. Bits 1 to 3 are ignored because scope is not
      // used.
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

   private static final is1 everyKmContentBody(zn composer, int changed) {
      // Skips only when changed & 3 equals 2. For example, changed = 2 skips and changed = 3
      // renders.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.svc_every_km), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 saveButtonContentBody(w71 scope, zn composer, int changed) {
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

   private static final is1 everyMoContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.svc_every_mo), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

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

   public final r50 getLambda$_1588453694$app() {
      return saveButtonContentLambda;
   }

   public final r50 getLambda$_457658101$app() {
      return saveContentLambda;
   }

   public final q50 getLambda$_473959526$app() {
      return everyMoContentLambda;
   }

   public final r50 getLambda$_641415808$app() {
      return cancelContentLambda;
   }

   public final r50 getLambda$1914058765$app() {
      return cancelButtonContentLambda;
   }

   /**
    * Positive keys have no underscore. This returns the lambda keyed 292542499.
    */
   public final q50 getLambda$292542499$app() {
      return everyKmContentLambda;
   }
}
