/*
 * Binds to a service found through an intent action and wraps its IHnlogin calls so that callers
 * never see a RemoteException. LoginServiceConnection sets hnLogin asynchronously, so until that
 * callback arrives each call returns a fallback value instead of reaching the service.
 */
package com.telritec.henancatv.sdp.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;
import android.util.Log;

import com.telritec.henancatv.sdp.IHnlogin;

public class CatvServiceClient
{
  /**
   * Set when a bind request goes out and cleared on disconnect. Together with hnLogin it keeps
   * bind from sending a second request, and it is package-private so the connection callback can
   * reset it.
   */
  boolean binding = false;
  private ServiceConnection connection = new LoginServiceConnection(this);
  IHnlogin hnLogin = null;
  private String logTag = "HnCatvImpl";

  public String getPgt()
  {
    // Returns null when there is no connection, and keeps this initial empty value if the remote
    // call throws.
    String pgt = "";
    try
    {
      if (this.hnLogin == null)
      {
        Log.i(this.logTag, "HnLogin为空");
        pgt = null;
      }
      else
      {
        pgt = this.hnLogin.getPgt();
      }
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return pgt;
  }

  public void bind(Context context)
  {
    // Skips the request while one is pending or a connection already exists.
    if ((!this.binding) && (this.hnLogin == null))
    {
      this.binding = true;
      Intent intent = new Intent("com.telritec.henancatv.sdp.HnLogService");
      // Since Android 5 a service intent must be explicit: bind the service that answers the action.
      ServiceInfo service = context.getPackageManager().resolveService(intent, 0).serviceInfo;
      intent.setClassName(service.packageName, service.name);
      // Flag 1 is BIND_AUTO_CREATE, which starts the service if it is not running.
      context.bindService(intent, this.connection, 1);
    }
  }

  public boolean isLoggedIn()
  {
    boolean result = false;
    // the service may not be connected yet
    if (this.hnLogin == null)
      return result;
    try
    {
      result = this.hnLogin.isLoggedIn();
      Log.i(this.logTag, "=======result:" + result);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public int reLogin()
  {
    Log.d("client", "now in login!!!!!!!!");
    Log.d("client", "login!!!!!!!!");
    // returned when the remote call cannot be made
    int result = 999;
    // the service may not be connected yet
    if (this.hnLogin == null)
      return result;
    try
    {
      result = this.hnLogin.reLogin();
    }
    catch (RemoteException e)
    {
      Log.d("client", "RemoteException!!!!!!!!");
      e.printStackTrace();
    }
    return result;
  }
}
