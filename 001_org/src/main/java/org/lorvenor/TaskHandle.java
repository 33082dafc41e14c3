package org.lorvenor;

import org.lorvenor.api.ScriptStoppedException;

public final class TaskHandle implements Task {
   final Session primary;
   final Session secondary;
   final StatusSource status;

   TaskHandle(Session primary, Session secondary, StatusSource status) {
      this.primary = primary;
      this.secondary = secondary;
      this.status = status;
   }

   public void pause() {
      this.primary.pause();
   }

   public void release() {
      try {
         this.primary.terminate(true);
      } finally {
         Session.getOwners(this.secondary).remove(this.primary);
      }
   }

   public void reset() {
      this.primary.reset();
   }

   public boolean isDone() {
      return (Boolean)this.primary.getDone().getValue();
   }

   public boolean isRunning() {
      return (Boolean)this.primary.getRunning().getValue();
   }

   public String getStatus() {
      return this.status.describe();
   }

   public void awaitReady(long timeout) {
      String token = Checker.token();
      long start = System.currentTimeMillis();

      // Polls once a second; it only returns while the checker token is set,
      // either once the timeout has passed or once the session stops running.
      while(true) {
         if (timeout > 0L) {
            if (token != null) {
               if (System.currentTimeMillis() - start >= timeout) {
                  return;
               }

               if (!(Boolean)this.primary.getRunning().getValue()) {
                  return;
               }
            }
         } else if (!(Boolean)this.primary.getRunning().getValue() && token != null) {
            return;
         }

         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            throw new ScriptStoppedException();
         }
      }
   }
}
