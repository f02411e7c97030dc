/*
 * Maps eight id names to static int identifiers. The fields are public and not final, so any code
 * could reassign them.
 */
package com.telritec.sdp.hn.client;

public final class R$id
{
  public static int create = 2131165185;
  public static int delete = 2131165187;
  public static int insert = 2131165186;
  public static int menu_settings = 2131165191;
  public static int query = 2131165189;
  public static int text = 2131165190;
  public static int textView2 = 2131165184;
  public static int update = 2131165188;
}
