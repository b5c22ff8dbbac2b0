/*
 * Encrypts UTF-8 text to hex ciphertext and decrypts it back with an RSA PKCS#1 cipher, working in
 * chunks through RSAUtil. Both directions read the key through getKey from m_oKey, so a key must
 * be in place before either call.
 */
package com.yy.udbauth.rsa;

import java.security.Key;

import javax.crypto.Cipher;

public abstract class RSAAbstract
  implements RSA, Cloneable
{
  protected Key m_oKey = null;

  /**
   * Shallow copy, so the clone shares the same Key object as the original.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  public String decode(String data)
    throws RSAException
  {
    try
    {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, getKey());
      byte[] encrypted = RSAUtil.hexToBytes(data);
      return new String(RSAUtil.chunkDecryptBlock(cipher, encrypted), "UTF-8");
    }
    catch (Exception e)
    {
      // Any failure, such as a null key rejected by init, reaches callers as RSAException.
      throw new RSAException(e);
    }
  }

  public String encode(String data)
    throws RSAException
  {
    try
    {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, getKey());
      byte[] plain = data.getBytes("UTF-8");
      return RSAUtil.bytesToHex(RSAUtil.chunkEncryptBlock(cipher, plain));
    }
    catch (Exception e)
    {
      throw new RSAException(e);
    }
  }

  public Key getKey()
  {
    return this.m_oKey;
  }

  public abstract void setKey(String key)
    throws RSAException;
}
