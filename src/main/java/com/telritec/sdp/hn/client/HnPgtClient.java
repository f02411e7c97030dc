/*
 * Logs each request and forwards it to a CatvServiceClient that is created and bound in the
 * constructor. The binding completes through a later callback, so calls made right after
 * construction get the client's fallback values.
 */
package com.telritec.sdp.hn.client;

import android.content.Context;
import android.util.Log;

import com.telritec.henancatv.sdp.client.CatvServiceClient;

public class HnPgtClient
{
  /**
   * Gates the log lines in the three forwarding methods.
   */
  private static boolean debug = true;
  /**
   * Created on the first getInstance call and never reset here.
   */
  private static HnPgtClient instance;
  private CatvServiceClient client;
  private Context context;

  public HnPgtClient(Context context)
  {
    this.context = context;
    this.client = new CatvServiceClient();
    this.client.bind(this.context);
  }

  public static HnPgtClient getInstance(Context context)
  {
    // Only the first caller's application context is kept; later context arguments are ignored.
    if (instance == null)
      instance = new HnPgtClient(context.getApplicationContext());
    return instance;
  }

  public boolean getLoginState2()
  {
    if (debug)
      Log.i("HNPgtClient", "=====do getLoginState()");
    return this.client.isLoggedIn();
  }

  public String getPgt2()
  {
    if (debug)
      Log.i("HNPgtClient", "do getPgt()");
    return this.client.getPgt();
  }

  public int reLogin2()
  {
    if (debug)
      Log.i("HNPgtClient", "=====do reLogin()");
    return this.client.reLogin();
  }
}
