/*
 * Maps the activity_main menu name to its own static int identifier, separate from the layout one.
 */
package com.telritec.sdp.hn.client;

public final class R$menu
{
  public static int activity_main = 2131099648;
}
