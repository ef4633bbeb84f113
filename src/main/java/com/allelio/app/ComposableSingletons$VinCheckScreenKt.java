package com.allelio.app;

import unnamed.fn1;
import unnamed.i60;
import unnamed.is1;
import unnamed.ol;
import unnamed.q50;
import unnamed.vb1;
import unnamed.xm;
import unnamed.zn;

/**
 * Holds a single shared content lambda with tag ol 19, created once at class load.
 */
public final class ComposableSingletons$VinCheckScreenKt {
   public static final ComposableSingletons$VinCheckScreenKt INSTANCE = new ComposableSingletons$VinCheckScreenKt();
   private static q50 vinHintContentLambda;

   static {
      xm lambda = new xm(1379783534, false, new ol((byte)19));
      vinHintContentLambda = lambda;
   }

   public static is1 vinHintContent(zn composer, int changed) {
      return vinHintContentBody(composer, changed);
   }

   // renders only when its inputs changed, otherwise the group is skipped
   private static final is1 vinHintContentBody(zn composer, int changed) {
      // Skips only when changed & 3 equals 2. changed = 0 or 3 always renders.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.vin_hint), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   public final q50 getLambda$1379783534$app() {
      return vinHintContentLambda;
   }
}
