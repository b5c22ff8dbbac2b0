/*
 * Encodes a string and decodes it back; either step can throw RSAException.
 */
package com.yy.udbauth.rsa;

public interface RSA
{
  String encode(String data)
    throws RSAException;

  String decode(String data)
    throws RSAException;
}
