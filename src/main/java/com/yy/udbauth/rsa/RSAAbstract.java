package com.yy.udbauth.rsa;

import java.security.Key;

import javax.crypto.Cipher;

public abstract class RSAAbstract
  implements RSA, Cloneable
{
  protected Key m_oKey = null;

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
      // 2 = Cipher.DECRYPT_MODE
      cipher.init(2, getKey());
      byte[] encrypted = RSAUtil.decrypt(data);
      String decoded = new String(RSAUtil.chunkDecryptBlock(cipher, encrypted), "UTF-8");
      return decoded;
    }
    catch (Exception e)
    {
      throw new RSAException(e);
    }
  }

  public String encode(String data)
    throws RSAException
  {
    try
    {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      // 1 = Cipher.ENCRYPT_MODE
      cipher.init(1, getKey());
      byte[] plain = data.getBytes("UTF-8");
      String encoded = RSAUtil.encrypt(RSAUtil.chunkEncryptBlock(cipher, plain));
      return encoded;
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
