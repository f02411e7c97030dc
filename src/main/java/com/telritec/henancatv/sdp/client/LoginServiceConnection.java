/*
 * Receives the binding callbacks for one CatvServiceClient and writes the connection state
 * straight into its package-private fields.
 */
package com.telritec.henancatv.sdp.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telritec.henancatv.sdp.IHnlogin$Stub;

final class LoginServiceConnection
  implements ServiceConnection
{
  final CatvServiceClient client;

  LoginServiceConnection(CatvServiceClient client)
  {
    this.client = client;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    Log.d("client", "onServiceConnected1!!!!");
    Log.d("client", "onServiceConnected2!!!!");
    // Yields either the in-process object or a proxy, so later client calls work the same either
    // way.
    this.client.hnLogin = IHnlogin$Stub.asInterface(binder);
    Log.d("HnCatvImpl", "====hnlogin:" + this.client.hnLogin.toString());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Clearing both fields lets the next bind call request a new connection.
    this.client.hnLogin = null;
    this.client.binding = false;
  }
}
