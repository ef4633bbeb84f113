package com.allelio.app;

import unnamed.b90;
import unnamed.fn1;
import unnamed.i60;
import unnamed.is1;
import unnamed.oa1;
import unnamed.ol;
import unnamed.q50;
import unnamed.r50;
import unnamed.vb1;
import unnamed.w71;
import unnamed.xm;
import unnamed.zm;
import unnamed.zn;

/**
 * Holds one content lambda per field. Each is created once when the class loads and then reused by
 * every composition, so callers always get the same instance.
 */
public final class ComposableSingletons$CarFactsScreenKt {
   public static final ComposableSingletons$CarFactsScreenKt INSTANCE = new ComposableSingletons$CarFactsScreenKt();
   private static q50 searchModelContentLambda;
   private static q50 emptyIconContentLambda;
   private static r50 useTypedContentLambda;
   private static r50 cancelContentLambda;
   private static q50 searchContentLambda;

   static {
      // Keys are distinct within the class, and each getter name repeats its key with a leading
      // underscore for the minus sign. For example, key -2038822347 is read through
      // getLambda$_2038822347$app.
      xm lambda = new xm(-2038822347, false, new ol((byte)4));
      searchModelContentLambda = lambda;
      lambda = new xm(-57660268, false, new ol((byte)5));
      emptyIconContentLambda = lambda;
      // Fields typed r50 get a zm tag and their body takes a w71 scope first. Fields typed q50 get
      // an ol tag and take only composer and changed.
      lambda = new xm(547955492, false, new zm((byte)1));
      useTypedContentLambda = lambda;
      lambda = new xm(-443765219, false, new zm((byte)2));
      cancelContentLambda = lambda;
      lambda = new xm(1362448077, false, new ol((byte)6));
      searchContentLambda = lambda;
   }

   public static is1 cancelContent(w71 scope, zn composer, int changed) {
      return cancelContentBody(scope, composer, changed);
   }

   public static is1 searchModelContent(zn composer, int changed) {
      return searchModelContentBody(composer, changed);
   }

   public static is1 searchContent(zn composer, int changed) {
      return searchContentBody(composer, changed);
   }

   public static is1 emptyIconContent(zn composer, int changed) {
      return emptyIconContentBody(composer, changed);
   }

   public static is1 useTypedContent(w71 scope, zn composer, int changed) {
      return useTypedContentBody(scope, composer, changed);
   }

   // each body renders only when its inputs changed, otherwise the group is skipped
   private static final is1 searchContentBody(zn composer, int changed) {
      // Only the low two bits matter here. changed = 2 gives false, so with forceFlag 0 the else
      // branch runs, while changed = 0 or 3 gives true.
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.cf_search), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0, 0,
               262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 useTypedContentBody(w71 scope, zn composer, int changed) {
      // Only bits 0 and 4 are read, so bits 1 to 3 never affect the result and scope is not used.
      // changed = 16 gives false, and 17 or 0 gives true.
      boolean needsCompose = (changed & 0x11) != 16;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.cf_use_typed), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 0,
               0, 262142);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   private static final is1 searchModelContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         fn1.b(vb1.q(composerImpl, R.string.cf_search_model), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl,
               0, 0, 262142);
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

   private static final is1 emptyIconContentBody(zn composer, int changed) {
      boolean needsCompose = (changed & 3) != 2;
      int forceFlag = changed & 1;
      i60 composerImpl = (i60) composer;
      if (composerImpl.R(forceFlag, needsCompose)) {
         // This body passes 48 and 12 as its trailing ints instead of the text bodies' 0, 0,
         // 262142.
         b90.a(oa1.h(), null, null, 0L, composerImpl, 48, 12);
      } else {
         composerImpl.U();
      }

      return is1.a;
   }

   public final q50 getLambda$_2038822347$app() {
      return searchModelContentLambda;
   }

   public final r50 getLambda$_443765219$app() {
      return cancelContentLambda;
   }

   public final q50 getLambda$_57660268$app() {
      return emptyIconContentLambda;
   }

   public final q50 getLambda$1362448077$app() {
      return searchContentLambda;
   }

   public final r50 getLambda$547955492$app() {
      return useTypedContentLambda;
   }
}
