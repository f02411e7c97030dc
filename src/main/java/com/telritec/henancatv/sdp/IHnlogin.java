/*
 * Declares the seven remote operations that IHnlogin$Stub dispatches and HnloginProxy sends. Each
 * one may throw RemoteException because a call can cross into another process.
 */
package com.telritec.henancatv.sdp;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHnlogin extends IInterface
{
  public abstract String getPgt()
    throws RemoteException;

  public abstract String getTicket()
    throws RemoteException;

  public abstract int getStatus()
    throws RemoteException;

  public abstract boolean isLoggedIn()
    throws RemoteException;

  public abstract int loginWithCredentials(String first, String second, String third)
    throws RemoteException;

  public abstract int reLogin()
    throws RemoteException;

  public abstract void updateCredentials(String first, String second, String third, String fourth)
    throws RemoteException;
}
