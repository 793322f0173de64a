/*
 * Declares the operations a client can invoke on the SIP service through a binder: account
 * management, codec settings, audio routing and mute, call parameters, messaging and stopping the
 * service. Every method declares RemoteException because a call may cross a process boundary.
 * SipServiceStub implements the receiving side by decoding each transaction and calling the
 * matching method here. Any change to a signature must therefore be mirrored in the order the stub
 * reads that method's arguments.
 */
package com.dalromex.hayo.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface
{
    int addAccount(String accountName, boolean isAccountEnabled)
      throws RemoteException;

    boolean checkCredentials(String accountPasswd, String proxyDomain, String transportType, String accountDomain, String user) throws RemoteException;

    int countAccounts(String domain, boolean isEnabled)
      throws RemoteException;

    int findAccount(String number, boolean hasSign) throws RemoteException;

    String getAccountName(int accountId) throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isCodecEnabled(int codecId)
      throws RemoteException;

    boolean isMuted()
      throws RemoteException;

    int lookupId(int id, String dnsName)
      throws RemoteException;

    void removeAccount(int accountId)
      throws RemoteException;

    void removeCodec(int codecId)
      throws RemoteException;

    void resetAccount(int accountId)
	      throws RemoteException;
    
    /**
     * The two trailing booleans travel over the binder as ints, so their order relative to each
     * other must stay in step with the stub.
     */
    void saveAccount(String accountPasswd, String accountUsername, String accountDomain, int httpMode, String proxyDomain, String rewriteNumber, boolean hasPublicPort, boolean isSipPerson) 
      throws RemoteException;

    void selectCodec(int codecId)
      throws RemoteException;

    void sendMessage(String message)
      throws RemoteException;

    void setAccountEnabled(int accountId, boolean isAccountEnabled)
      throws RemoteException;

    void setAccountFlag(int accountId, boolean accountFlag)
      throws RemoteException;

    /**
     * Overloaded with the next method, and the two differ only in parameter order and types. The
     * stub reaches each through its own transaction code, so keep the signatures distinct when
     * editing.
     */
    void setCallParams(String dstSub, int duration, int callType)
      throws RemoteException;

    void setCallParams(int callId, String dstSub, int duration)
      throws RemoteException;

    void setCodecEnabled(int codecId, boolean isCodecEnabled)
      throws RemoteException;

    void setCodecFlag(int codecId, boolean codecFlag)
      throws RemoteException;

    void setCodecParam(int codecId, String param)
      throws RemoteException;

    void setCodecValue(int codecId, int value)
      throws RemoteException;

    void setSpeaker(boolean isSpeakerOn)
      throws RemoteException;

    void selectOutput(int output)
      throws RemoteException;

    void setMuted(boolean isMuted)
      throws RemoteException;

    void stopService()
      throws RemoteException;
}
