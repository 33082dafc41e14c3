/*
 * Mutable record of six int settings and an IntPair array, each with an unchecked getter and
 * setter. SLOT_LIMIT is a fixed 8 that nothing in this class compares against the array length or
 * slotCount.
 */
package org.lorvenor;

public final class SlotTable {
   public static final int SLOT_LIMIT = 8;
   private IntPair[] slots;
   private int slotWidth;
   private int slotHeight;
   private int slotDepth;
   private int slotOffset;
   private int slotCount;
   private int slotStride;

   public final int getSlotWidth() {
      return this.slotWidth;
   }

   public final void setSlotWidth(int value) {
      this.slotWidth = value;
   }

   public final int getSlotHeight() {
      return this.slotHeight;
   }

   public final void setSlotHeight(int value) {
      this.slotHeight = value;
   }

   public final int getSlotDepth() {
      return this.slotDepth;
   }

   public final void setSlotDepth(int value) {
      this.slotDepth = value;
   }

   public final int getSlotOffset() {
      return this.slotOffset;
   }

   public final void setSlotOffset(int value) {
      this.slotOffset = value;
   }

   public final int getSlotCount() {
      return this.slotCount;
   }

   public final void setSlotCount(int value) {
      this.slotCount = value;
   }

   public final int getSlotStride() {
      return this.slotStride;
   }

   public final void setSlotStride(int value) {
      this.slotStride = value;
   }

   /**
    * Returns the stored array itself, which is null until setSlots has been called.
    */
   public final IntPair[] getSlots() {
      return this.slots;
   }

   /**
    * Keeps the caller's array without copying, so later writes through either reference are seen
    * by every holder, including callers of getSlots.
    */
   public final void setSlots(IntPair[] value) {
      this.slots = value;
   }
}
