/*
 * Client side of the binder interface. Each method writes its arguments into a Parcel, sends it to
 * the remote object under a fixed transaction code, then reads the reply. The codes and the order
 * of written values must match the switch in IHnlogin$Stub.onTransact, which reads them back in
 * the same order. A mismatch would quietly mix up calls or arguments.
 */
package com.telritec.henancatv.sdp;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class HnloginProxy
  implements IHnlogin
{
  /**
   * Binder passed in by IHnlogin$Stub.asInterface; every call goes through it.
   */
  private IBinder remote;

  HnloginProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public final String getPgt()
    throws RemoteException
  {
    // Parcels come from a shared pool and go back in the finally block, so they are recycled even
    // when transact or readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The stub's enforceInterface checks this descriptor first and rejects a parcel that carries
      // a different one.
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      // Flag 0 makes the call synchronous: transact blocks until the remote side has filled the
      // reply.
      this.remote.transact(2, data, reply, 0);
      // Throws again any exception the service wrote into the reply. It has to run before the
      // result is read, because the result follows that marker.
      reply.readException();
      String str = reply.readString();
      return str;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final String getTicket()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      String str = reply.readString();
      return str;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int getStatus()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      this.remote.transact(6, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      return i;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final boolean isLoggedIn()
    throws RemoteException
  {
    boolean bool = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      this.remote.transact(4, data, reply, 0);
      reply.readException();
      // The stub sends the boolean as 1 or 0, and any nonzero int counts as true.
      if (reply.readInt() != 0)
        bool = true;
      return bool;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int loginWithCredentials(String first, String second, String third)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      // The stub reads the three strings back in this order, so swapping two here swaps the
      // arguments the service receives.
      data.writeString(first);
      data.writeString(second);
      data.writeString(third);
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      return i;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int reLogin()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      this.remote.transact(7, data, reply, 0);
      reply.readException();
      int i = reply.readInt();
      return i;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final void updateCredentials(String first, String second, String third, String fourth)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.telritec.henancatv.sdp.IHnlogin");
      data.writeString(first);
      data.writeString(second);
      data.writeString(third);
      data.writeString(fourth);
      // Nothing is read after readException because the stub writes only the exception marker for
      // code 5.
      this.remote.transact(5, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
