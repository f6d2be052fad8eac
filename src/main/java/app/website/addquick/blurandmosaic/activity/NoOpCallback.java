/*
 * Supplies one shared zero-argument Kotlin callback whose invoke does nothing and returns Unit,
 * for callers that require a Function0 but need no completion action.
 */
package app.website.addquick.blurandmosaic.activity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class NoOpCallback extends Lambda implements Function0 {
   public static final NoOpCallback INSTANCE = new NoOpCallback();

   NoOpCallback() {
      super(0);
   }

   public final void noOp() {
   }

   @Override
   public Object invoke() {
      this.noOp();
      return Unit.INSTANCE;
   }
}
