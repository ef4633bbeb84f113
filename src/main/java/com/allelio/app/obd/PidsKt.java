package com.allelio.app.obd;

public final class PidsKt {
   /** First data byte, or 0 when the data field is empty. */
   static final double firstByte(int[] d) {
      return d.length > 0 ? d[0] : 0.0;
   }

   /** Big-endian value of the first two data bytes; missing bytes count as 0. */
   static final double twoByteValue(int[] d) {
      // Bytes 0x01 0xF4 give 500; the single byte 0x01 gives 256.
      return (d.length > 0 ? d[0] : 0) * 256 + (1 < d.length ? d[1] : 0);
   }

   /** STFT/LTFT byte (0–255) as a percentage around zero. */
   static final double trim(int[] d) {
      // Byte 128 gives 0; 0 gives -100.
      return (firstByte(d) - 128.0) * 100.0 / 128.0;
   }
}
