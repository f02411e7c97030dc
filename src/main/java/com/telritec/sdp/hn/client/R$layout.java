/*
 * Maps the activity_main layout name to a static int identifier.
 */
package com.telritec.sdp.hn.client;

public final class R$layout
{
  public static int activity_main = 2130903040;
}
