package com.yy.udbauth.rsa;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;

public class RSAUtil
{
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  // PKCS#1 v1.5 padding takes 11 bytes of each block
  private static final int PKCS1_PADDING = 11;

  public static String bytesToHex(byte[] data)
  {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data)
    {
      // Masking after the shift drops the sign extension, so byte 0xA5 gives "A5" in uppercase.
      sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
    }
    return sb.toString();
  }

  public static byte[] hexToBytes(String data)
  {
    // With an odd length the last digit is dropped. A pair that is not hex throws
    // NumberFormatException.
    byte[] bytes = new byte[data.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static byte[] chunkEncryptBlock(Cipher cipher, byte[] data)
    throws Exception
  {
    // For example, a 1024-bit key has 128-byte blocks, so each plain chunk is 117 bytes and gives
    // 128 cipher bytes.
    return chunk(cipher, data, keyLength(cipher) - PKCS1_PADDING);
  }

  public static byte[] chunkDecryptBlock(Cipher cipher, byte[] data)
    throws Exception
  {
    return chunk(cipher, data, keyLength(cipher));
  }

  // the modulus' length in bytes: the larger of the two sizes, whichever the
  // provider (SunJCE's block size is 0; Conscrypt's output size when
  // decrypting is that of the plain block)
  private static int keyLength(Cipher cipher)
  {
    return Math.max(cipher.getBlockSize(), cipher.getOutputSize(0));
  }

  private static byte[] chunk(Cipher cipher, byte[] data, int blockSize)
    throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each chunk is its own doFinal, so the output is whole blocks. Empty data gives an empty
    // array.
    for (int offset = 0; offset < data.length; offset += blockSize)
    {
      out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
    }
    return out.toByteArray();
  }
}
