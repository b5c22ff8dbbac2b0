/*
 * Builds an RSA coder from a public key given as hex text of its X.509 encoding; a failure while
 * parsing either the hex or the key surfaces as an RSAException.
 */
package com.yy.udbauth.rsa;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class RSAFactory
{
  public static RSAAbstract getRSAForPublicKey(String hexKey)
    throws RSAException
  {
    RSAAbstract rsa = new PublicKeyRSA();
    rsa.setKey(hexKey);
    return rsa;
  }

  private static class PublicKeyRSA extends RSAAbstract
  {
    public void setKey(String key)
      throws RSAException
    {
      try
      {
        this.m_oKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(RSAUtil.hexToBytes(key)));
      }
      catch (Exception e)
      {
        throw new RSAException(e);
      }
    }
  }
}
