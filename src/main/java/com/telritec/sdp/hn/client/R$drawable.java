/*
 * Maps two drawable names to static int identifiers.
 */
package com.telritec.sdp.hn.client;

public final class R$drawable
{
  public static int ic_action_search = 2130837504;
  public static int ic_launcher = 2130837505;
}
