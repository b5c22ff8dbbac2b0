package com.yy.udbauth.rsa;

public abstract interface RSA
{
  public abstract String encode(String data)
    throws RSAException;

  public abstract String decode(String data)
    throws RSAException;
}
