/*
 * Maps two theme style names to static int identifiers.
 */
package com.telritec.sdp.hn.client;

public final class R$style
{
  public static int AppBaseTheme = 2131034113;
  public static int AppTheme = 2131034112;
}
