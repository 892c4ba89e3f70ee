/*
 * Starts the client by passing the command-line arguments straight to Monitor.main.
 */
package com.dalrabex.adhoc.client;

public class ClientSide {
  public static void main(String[] args)
  {
    Monitor.main(args);
  }
}
