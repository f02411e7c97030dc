/*
 * Service side of the binder interface: a subclass supplies the seven operations, and onTransact
 * decodes each incoming call by its code, invokes the matching method and writes the result into
 * the reply. asInterface gives callers either the in-process object or a HnloginProxy.
 */
package com.telritec.henancatv.sdp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IHnlogin$Stub extends Binder
  implements IHnlogin
{
  public IHnlogin$Stub()
  {
    // Registers this object under the descriptor, so that queryLocalInterface in asInterface finds
    // it when caller and service share a process.
    attachInterface(this, "com.telritec.henancatv.sdp.IHnlogin");
  }

  /**
   * Returns null for a null binder, the local object itself when it lives in this process, and
   * otherwise a proxy that sends the calls over the binder.
   */
  public static IHnlogin asInterface(IBinder binder)
  {
    IHnlogin hnlogin;
    if (binder == null)
    {
      hnlogin = null;
    }
    else
    {
      IInterface localInterface = binder.queryLocalInterface("com.telritec.henancatv.sdp.IHnlogin");
      if ((localInterface != null) && ((localInterface instanceof IHnlogin)))
        hnlogin = (IHnlogin)localInterface;
      else
        hnlogin = new HnloginProxy(binder);
    }
    return hnlogin;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    case 1:
    {
      // Each case checks the descriptor before reading arguments, so a parcel written for another
      // interface throws here.
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      // Java evaluates arguments left to right, so the three readString calls take the strings in
      // the order the proxy wrote them.
      int result = loginWithCredentials(data.readString(), data.readString(), data.readString());
      // The no-exception marker must come before the result because the proxy calls readException
      // before reading the value.
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    case 2:
    {
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      String pgt = getPgt();
      reply.writeNoException();
      reply.writeString(pgt);
      break;
    }
    case 3:
    {
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      String ticket = getTicket();
      reply.writeNoException();
      reply.writeString(ticket);
      break;
    }
    case 4:
    {
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      boolean loggedIn = isLoggedIn();
      reply.writeNoException();
      reply.writeInt(loggedIn ? 1 : 0);
      break;
    }
    case 5:
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      updateCredentials(data.readString(), data.readString(), data.readString(), data.readString());
      reply.writeNoException();
      break;
    case 6:
    {
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      int status = getStatus();
      reply.writeNoException();
      reply.writeInt(status);
      break;
    }
    case 7:
    {
      data.enforceInterface("com.telritec.henancatv.sdp.IHnlogin");
      int result = reLogin();
      reply.writeNoException();
      reply.writeInt(result);
      break;
    }
    // INTERFACE_TRANSACTION
    case 1598968902:
      reply.writeString("com.telritec.henancatv.sdp.IHnlogin");
      break;
    default:
      // Unknown codes fall back to Binder's default handling, whose return value tells the
      // framework whether the call was handled.
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
