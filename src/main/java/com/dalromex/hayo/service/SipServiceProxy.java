/*
 * Marshals each ISipService call into a Parcel, sends it through the remote IBinder and unmarshals
 * the reply. Each public method passes three things to one private transact helper: its
 * transaction code from SipServiceStub, the result type it expects and its arguments. That helper
 * owns both parcels for the length of a call. The argument order in each call is the wire format,
 * so the receiving side has to read values in exactly that order, and reordering parameters here
 * breaks the protocol.
 */
package com.dalromex.hayo.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller-side IPC proxy: each call crosses the wire to SipServiceStub.onTransact under its
 * transaction code.
 */
public class SipServiceProxy implements ISipService
{
  /**
   * The service side's binder: every call goes through its transact, and asBinder hands it back
   * unchanged.
   */
  private final IBinder remote;

  public SipServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  public IBinder asBinder()
  {
    return remote;
  }

  /**
   * Writes the interface token and the arguments in declaration order (booleans as 1 or 0),
   * transacts, reads the exception header and then a result of the given type (null: none).
   */
  private Object transact(int code, Class<?> result, Object... args) throws RemoteException
  {
    // Both parcels come from the pool and are recycled in the finally block, even when transact or
    // readException throws.
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The token lets the receiving side check that the parcel was written for this interface
      // before it reads any argument.
      data.writeInterfaceToken("com.dalromex.hayo.service.ISipService");
      for (Object arg : args)
      {
        if (arg instanceof Integer)
          data.writeInt((Integer) arg);
        else if (arg instanceof Boolean)
          data.writeInt((Boolean) arg ? 1 : 0);
        else
          data.writeString((String) arg);
      }
      // Flags 0 makes a two-way call that blocks until the reply is filled.
      remote.transact(code, data, reply, 0);
      // Rethrows an exception that the service side wrote into the reply, so a failing call
      // surfaces here before any result is read.
      reply.readException();
      // The result is read as the type that the matching reply carries. A null result type reads
      // nothing and returns null, which the void methods ignore.
      if (result == Integer.class)
        return reply.readInt();
      // Booleans travel as ints, so any nonzero value reads as true.
      if (result == Boolean.class)
        return reply.readInt() != 0;
      return result == String.class ? reply.readString() : null;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public int addAccount(String accountName, boolean isAccountEnabled) throws RemoteException
  {
    // The cast never sees null, because the Integer branch always returns a boxed readInt value.
    return (Integer) transact(SipServiceStub.TRANSACTION_addAccount, Integer.class, accountName, isAccountEnabled);
  }

  public boolean checkCredentials(String accountPasswd, String proxyDomain, String transportType, String accountDomain, String user) throws RemoteException
  {
    return (Boolean) transact(SipServiceStub.TRANSACTION_checkCredentials, Boolean.class, accountPasswd, proxyDomain, transportType, accountDomain, user);
  }

  public int countAccounts(String domain, boolean isEnabled) throws RemoteException
  {
    return (Integer) transact(SipServiceStub.TRANSACTION_countAccounts, Integer.class, domain, isEnabled);
  }

  public int findAccount(String number, boolean hasSign) throws RemoteException
  {
    return (Integer) transact(SipServiceStub.TRANSACTION_findAccount, Integer.class, number, hasSign);
  }

  public String getAccountName(int accountId) throws RemoteException
  {
    return (String) transact(SipServiceStub.TRANSACTION_getAccountName, String.class, accountId);
  }

  public int getStatus() throws RemoteException
  {
    return (Integer) transact(SipServiceStub.TRANSACTION_getStatus, Integer.class);
  }

  public boolean isCodecEnabled(int codecId) throws RemoteException
  {
    return (Boolean) transact(SipServiceStub.TRANSACTION_isCodecEnabled, Boolean.class, codecId);
  }

  public boolean isMuted() throws RemoteException
  {
    return (Boolean) transact(SipServiceStub.TRANSACTION_isMuted, Boolean.class);
  }

  public int lookupId(int id, String dnsName) throws RemoteException
  {
    return (Integer) transact(SipServiceStub.TRANSACTION_lookupId, Integer.class, id, dnsName);
  }

  public void removeAccount(int accountId) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_removeAccount, null, accountId);
  }

  public void removeCodec(int codecId) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_removeCodec, null, codecId);
  }

  public void resetAccount(int accountId) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_resetAccount, null, accountId);
  }

  public void saveAccount(String accountPasswd, String accountUsername, String accountDomain, int httpMode, String proxyDomain, String rewriteNumber, boolean hasPublicPort, boolean isSipPerson) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_saveAccount, null, accountPasswd, accountUsername, accountDomain, httpMode, proxyDomain, rewriteNumber, hasPublicPort, isSipPerson);
  }

  public void selectCodec(int codecId) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_selectCodec, null, codecId);
  }

  public void sendMessage(String message) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_sendMessage, null, message);
  }

  public void setAccountEnabled(int accountId, boolean isAccountEnabled) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setAccountEnabled, null, accountId, isAccountEnabled);
  }

  public void setAccountFlag(int accountId, boolean accountFlag) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setAccountFlag, null, accountId, accountFlag);
  }

  public void setCallParams(String dstSub, int duration, int callType) throws RemoteException
  {
    // The overload that takes the String first uses the separate code TRANSACTION_setCallParams2,
    // so the two three-argument overloads stay distinct on the wire.
    transact(SipServiceStub.TRANSACTION_setCallParams2, null, dstSub, duration, callType);
  }

  public void setCallParams(int callId, String dstSub, int duration) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setCallParams, null, callId, dstSub, duration);
  }

  public void setCodecEnabled(int codecId, boolean isCodecEnabled) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setCodecEnabled, null, codecId, isCodecEnabled);
  }

  public void setCodecFlag(int codecId, boolean codecFlag) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setCodecFlag, null, codecId, codecFlag);
  }

  public void setCodecParam(int codecId, String param) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setCodecParam, null, codecId, param);
  }

  public void setCodecValue(int codecId, int value) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setCodecValue, null, codecId, value);
  }

  public void setSpeaker(boolean isSpeakerOn) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setSpeaker, null, isSpeakerOn);
  }

  public void selectOutput(int output) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_selectOutput, null, output);
  }

  public void setMuted(boolean isMuted) throws RemoteException
  {
    transact(SipServiceStub.TRANSACTION_setMuted, null, isMuted);
  }

  public void stopService() throws RemoteException
  {
    // ServiceBinder handles this by only sending a deinit broadcast, so the service stops some
    // time after the call returns.
    transact(SipServiceStub.TRANSACTION_stopService, null);
  }
}
