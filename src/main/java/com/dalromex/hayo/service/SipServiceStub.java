/*
 * Receiving end of the ISipService binder protocol, where a concrete subclass supplies the service
 * methods. The constructor registers this object under the interface descriptor, so asInterface
 * can hand same-process callers the object itself. Other callers get a SipServiceProxy wrapped
 * around the binder. onTransact maps each transaction code to one method: it checks the descriptor
 * token, reads the arguments from the parcel, calls the method, then writes a no-exception marker
 * followed by any result.
 */
package com.dalromex.hayo.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Local-side IPC implementation stub class.
 */
public abstract class SipServiceStub extends Binder implements ISipService
{
  /**
   * Transaction codes identify the method on the wire and must match whatever writes the parcels.
   * They are not in declaration order, so check this table rather than counting methods when
   * adding one.
   */
  static final int TRANSACTION_addAccount = 4;
  static final int TRANSACTION_checkCredentials = 9;
  static final int TRANSACTION_countAccounts = 27;
  static final int TRANSACTION_findAccount = 26;
  static final int TRANSACTION_getAccountName = 7;
  static final int TRANSACTION_getStatus = 3;
  static final int TRANSACTION_isCodecEnabled = 18;
  static final int TRANSACTION_isMuted = 20;
  static final int TRANSACTION_lookupId = 25;
  static final int TRANSACTION_removeAccount = 5;
  static final int TRANSACTION_removeCodec = 13;
  static final int TRANSACTION_resetAccount = 8;
  static final int TRANSACTION_saveAccount = 1;
  static final int TRANSACTION_selectCodec = 14;
  static final int TRANSACTION_selectOutput = 22;
  static final int TRANSACTION_sendMessage = 23;
  static final int TRANSACTION_setAccountEnabled = 6;
  static final int TRANSACTION_setAccountFlag = 11;
  /**
   * The two setCallParams overloads get separate codes: 10 for (int, String, int) and 24 for
   * (String, int, int).
   */
  static final int TRANSACTION_setCallParams = 10;
  static final int TRANSACTION_setCallParams2 = 24;
  static final int TRANSACTION_setCodecEnabled = 12;
  static final int TRANSACTION_setCodecFlag = 17;
  static final int TRANSACTION_setCodecParam = 15;
  static final int TRANSACTION_setCodecValue = 16;
  static final int TRANSACTION_setMuted = 19;
  static final int TRANSACTION_setSpeaker = 21;
  static final int TRANSACTION_stopService = 2;

  /**
   * Construct the stub and attach it to the interface.
   */
  public SipServiceStub()
  {
    // Registering the descriptor here is what lets queryLocalInterface in asInterface find this
    // object when called in-process.
    attachInterface(this, "com.dalromex.hayo.service.ISipService");
  }

  /**
   * Cast an IBinder object into an ISipService interface, generating a proxy
   * if needed.
   */
  public static ISipService asInterface(IBinder obj)
  {
    // A null binder yields null rather than a proxy.
    if (obj == null)
      return null;
    android.os.IInterface localIInterface = obj.queryLocalInterface("com.dalromex.hayo.service.ISipService");
    // The instanceof check covers an object registered under this descriptor that does not
    // implement ISipService. Such a binder falls through to a proxy.
    if ((localIInterface != null) && ((localIInterface instanceof ISipService)))
      return (ISipService)localIInterface;
    return new SipServiceProxy(obj);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    // Stays true for every handled code; only unknown codes take the superclass result.
    boolean ret = true;
    switch (code)
    {
    // Answers the framework's descriptor query without reading the data parcel.
    case INTERFACE_TRANSACTION:
    	reply.writeString("com.dalromex.hayo.service.ISipService");
    	break;
    case TRANSACTION_saveAccount:
    	// Each case first checks that the caller wrote the matching descriptor token. On a
    	// mismatch, enforceInterface throws before any argument is read.
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	// Java evaluates arguments left to right, so the reads consume the parcel in parameter
    	// order: password, username, domain, int mode, proxy, rewrite, then two booleans.
    	// Reordering parameters without changing the writer would silently shift every value.
    	saveAccount(data.readString(), data.readString(), data.readString(), 
    			data.readInt(), data.readString(), data.readString(), 
    			(data.readInt() != 0), (data.readInt() != 0));
    	// The no-exception marker is written even for void methods, so the reply header is uniform
    	// and any result follows it.
    	reply.writeNoException();
    	break;
    case TRANSACTION_stopService:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	stopService();
    	reply.writeNoException();
    	break;
    
    case TRANSACTION_getStatus:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	int status = getStatus();
    	reply.writeNoException();
    	reply.writeInt(status);
    	break;
    case TRANSACTION_addAccount:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	// Booleans arrive as ints, and any non-zero value means true; for example, 2 decodes as
    	// true.
    	int accountId = addAccount(data.readString(), (data.readInt() != 0));
    	reply.writeNoException();
    	reply.writeInt(accountId);
    	break;
    	
    case TRANSACTION_removeAccount:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	removeAccount(data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setAccountEnabled:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setAccountEnabled(data.readInt(), (data.readInt() != 0));
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_getAccountName:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	String accountName = getAccountName(data.readInt());
    	reply.writeNoException();
    	reply.writeString(accountName);
    	break;
    	
    case TRANSACTION_resetAccount:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	resetAccount(data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_checkCredentials:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	// Five strings are read in this order: password, proxy domain, transport type, account
    	// domain, user.
    	boolean bCredentialsValid = checkCredentials(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
    	reply.writeNoException();
    	// Boolean results are encoded as 1 or 0 after the marker.
    	reply.writeInt(bCredentialsValid ? 1 : 0);
    	break;
    	
    case TRANSACTION_setCallParams:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	// The reads here must follow the (int, String, int) overload. Reading in the other
    	// overload's order would misparse the parcel.
    	setCallParams(data.readInt(), data.readString(), data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setAccountFlag:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setAccountFlag(data.readInt(), (data.readInt() != 0));
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setCodecEnabled:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setCodecEnabled(data.readInt(), (data.readInt() != 0));
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_removeCodec:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	removeCodec(data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_selectCodec:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	selectCodec(data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setCodecParam:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setCodecParam(data.readInt(), data.readString());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setCodecValue:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setCodecValue(data.readInt(), data.readInt());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setCodecFlag:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setCodecFlag(data.readInt(), (data.readInt() != 0));
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_isCodecEnabled:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	boolean bCodecEnabled = isCodecEnabled(data.readInt());
    	reply.writeNoException();
    	reply.writeInt(bCodecEnabled ? 1 : 0);
    	break;
    	
    case TRANSACTION_setMuted:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setMuted(data.readInt() != 0);
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_isMuted:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	boolean bMuted = isMuted();
    	reply.writeNoException();
    	reply.writeInt(bMuted ? 1 : 0);
    	break;
    
    case TRANSACTION_setSpeaker:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setSpeaker((data.readInt() != 0));
    	reply.writeNoException();
    	break;
    
    case TRANSACTION_selectOutput:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	selectOutput(data.readInt());
    	reply.writeNoException();
    	break;
    
    case TRANSACTION_sendMessage:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	sendMessage(data.readString());
    	reply.writeNoException();
    	break;
    	
    case TRANSACTION_setCallParams2:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	setCallParams(data.readString(), data.readInt(), data.readInt());
    	reply.writeNoException();
    	break;
    case TRANSACTION_lookupId:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	// Reads the int before the string, matching lookupId's parameter order.
    	int id = lookupId(data.readInt(), data.readString());
    	reply.writeNoException();
    	reply.writeInt(id);
    	break;
    	
    case TRANSACTION_findAccount:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	int foundAccountId = findAccount(data.readString(), (data.readInt() != 0));
    	reply.writeNoException();
    	reply.writeInt(foundAccountId);
    	break;
    	
    case TRANSACTION_countAccounts:
    	data.enforceInterface("com.dalromex.hayo.service.ISipService");
    	int accountCount = countAccounts(data.readString(), (data.readInt() != 0));
    	reply.writeNoException();
    	reply.writeInt(accountCount);
    	break;
    	
    default:
      // Codes not listed are delegated to Binder.onTransact, and its result is returned.
      ret = super.onTransact(code, data, reply, flags);
    }
    return ret;
  }
}
