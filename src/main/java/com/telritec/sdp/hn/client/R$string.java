/*
 * Maps ten string names to static int identifiers. The create, delete, insert, query, update and
 * menu_settings names also appear in R$id with different values, so the two sets are not
 * interchangeable.
 */
package com.telritec.sdp.hn.client;

public final class R$string
{
  public static int DvbProvider = 2130968580;
  public static int app_name = 2130968576;
  public static int create = 2130968581;
  public static int delete = 2130968583;
  public static int hello_world = 2130968577;
  public static int insert = 2130968582;
  public static int menu_settings = 2130968578;
  public static int query = 2130968585;
  public static int title_activity_main = 2130968579;
  public static int update = 2130968584;
}
