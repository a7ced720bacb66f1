/**
 * Wraps an int and tests single bits of it: hasBit(i) shifts right by i, so for the value 9, bits
 * 0 and 3 are set.
 */
public class BitFlags {
   private int bits;

   public BitFlags() {
      this.bits = 0;
   }

   public BitFlags(int bits) {
      this.setBits(bits);
   }

   public void setBits(int bits) {
      this.bits = bits;
   }

   public boolean hasBit(int index) {
      return (this.bits >> index & 1) == 0 ? false : true;
   }

   public String toString() {
      return new StringBuffer().append("currentBit:").append(this.bits).toString();
   }
}
