/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.yy.udbauth.rsa;

public class RSAException extends Exception
{
  public RSAException(Throwable cause)
  {
    super(cause);
  }
}
