/*
 * Defines a remote interface carried over Binder. A client gets an IXMPP from asInterface, which
 * returns the service object itself in the same process and a Proxy otherwise. Each Proxy method
 * packs an interface token and its arguments into a Parcel, sends them under a fixed transaction
 * code and waits for the reply. Stub.onTransact checks the token, unpacks the arguments, calls the
 * implementation and writes the reply. Changing a method means changing its Proxy writes and Stub
 * reads together, with its code kept the same on both ends.
 */
package com.welvelix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the XMPP service (connection, roster, status, packets), in the same form as
 * IROOM: Stub.onTransact and Proxy read and write each method's arguments in the same order.
 */
public interface IXMPP extends IInterface {
   void addRosterGroup(String group) throws RemoteException;

   void addRosterItem(String user, String alias, String group, String statusMessage) throws RemoteException;

   /**
    * setting may be null. It travels behind a presence flag, so the service receives null as well.
    */
   void connect(ParcelWrapper setting, boolean createAccount) throws RemoteException;

   void disconnect(boolean clearSetting) throws RemoteException;

   int getConnectionState() throws RemoteException;

   void moveRosterItemToGroup(String user, String group) throws RemoteException;

   void removeRosterItem(String user) throws RemoteException;

   void renameRosterGroup(String group, String newGroup) throws RemoteException;

   void renameRosterItem(String user, String newName) throws RemoteException;

   void sendPacket(int packetType, String packetXml) throws RemoteException;

   void setStatus(int statusMode, String statusMessage, int priority) throws RemoteException;

   /**
    * The service extends this class and implements the eleven methods. The codes below identify
    * each method on the wire and must agree between the calling and answering ends.
    */
   public static abstract class Stub extends Binder implements IXMPP {
      private static final java.lang.String DESCRIPTOR = "com.welvelix.aidl.IXMPP";
      static final int TRANSACTION_addRosterGroup = 5;
      static final int TRANSACTION_addRosterItem = 4;
      static final int TRANSACTION_connect = 1;
      static final int TRANSACTION_disconnect = 2;
      static final int TRANSACTION_getConnectionState = 3;
      static final int TRANSACTION_moveRosterItemToGroup = 9;
      static final int TRANSACTION_removeRosterItem = 7;
      static final int TRANSACTION_renameRosterGroup = 6;
      static final int TRANSACTION_renameRosterItem = 8;
      static final int TRANSACTION_sendPacket = 11;
      static final int TRANSACTION_setStatus = 10;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface find it for
         // callers in the same process.
         this.attachInterface(this, "com.welvelix.aidl.IXMPP");
      }

      public static IXMPP asInterface(IBinder binder) {
         if(binder == null) {
            return null;
         } else {
            // A local object is returned directly, with no parceling. A remote binder answers null
            // and is wrapped in a Proxy, and a null binder gives null.
            IInterface localInterface = binder.queryLocalInterface("com.welvelix.aidl.IXMPP");
            return localInterface != null && localInterface instanceof IXMPP?(IXMPP)localInterface:new IXMPP.Stub.Proxy(binder);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Arguments are read inside the call: Java evaluates them left to right, which is the order
       * the Proxy wrote them in.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_connect:
            // enforceInterface checks the token the Proxy wrote first. It throws SecurityException
            // when data written for another interface arrives.
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            // The leading int says whether a ParcelWrapper follows. If so, ParcelWrapper.CREATOR
            // reads its type and its inner object, and the last int is the boolean sent as 0 or 1.
            this.connect(data.readInt() != 0 ? ParcelWrapper.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
            // writeNoException puts a success header at the start of the reply. The Proxy's
            // readException consumes it before reading any result.
            reply.writeNoException();
            return true;
         case TRANSACTION_disconnect:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.disconnect(data.readInt() != 0);
            reply.writeNoException();
            return true;
         case TRANSACTION_getConnectionState:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            int result = this.getConnectionState();
            reply.writeNoException();
            // The result comes after the header, matching the Proxy's readInt after readException.
            reply.writeInt(result);
            return true;
         case TRANSACTION_addRosterItem:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            // Four strings in the order user, alias, group, statusMessage; writeString and
            // readString carry null as well.
            this.addRosterItem(data.readString(), data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_addRosterGroup:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.addRosterGroup(data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_renameRosterGroup:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.renameRosterGroup(data.readString(), data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_removeRosterItem:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.removeRosterItem(data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_renameRosterItem:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.renameRosterItem(data.readString(), data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_moveRosterItemToGroup:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.moveRosterItemToGroup(data.readString(), data.readString());
            reply.writeNoException();
            return true;
         case TRANSACTION_setStatus:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            // int, then string, then int: the same interleaving the Proxy's setStatus writes.
            this.setStatus(data.readInt(), data.readString(), data.readInt());
            reply.writeNoException();
            return true;
         case TRANSACTION_sendPacket:
            data.enforceInterface("com.welvelix.aidl.IXMPP");
            this.sendPacket(data.readInt(), data.readString());
            reply.writeNoException();
            return true;
         // Answers a descriptor query from the other side with this interface's name. No token
         // check is made.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.welvelix.aidl.IXMPP");
            return true;
         default:
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IXMPP {
         /**
          * The remote binder that every call is sent through.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         /**
          * Hands back the remote binder rather than the Proxy, so callers can pass it on or
          * compare it.
          */
         public IBinder asBinder() {
            return this.mRemote;
         }

         /**
          * Returned locally, without a remote call.
          */
         public String getInterfaceDescriptor() {
            return "com.welvelix.aidl.IXMPP";
         }

         public void addRosterGroup(String group) throws RemoteException {
            // Both Parcels come from the platform pool and go back in finally, even when transact
            // or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               data.writeString(group);
               // Flags 0 makes a two-way call, so this thread blocks until the service replies.
               this.mRemote.transact(TRANSACTION_addRosterGroup, data, reply, 0);
               // Rethrows here any exception the service wrote into the reply.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void addRosterItem(String user, String alias, String group, String statusMessage) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // Written in the order the Stub reads them. All four are strings, so swapping two
               // lines would swap the values with no error.
               data.writeString(user);
               data.writeString(alias);
               data.writeString(group);
               data.writeString(statusMessage);
               this.mRemote.transact(TRANSACTION_addRosterItem, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void connect(ParcelWrapper setting, boolean createAccount) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // Either a 1 followed by the wrapper's fields, or a lone 0 for null, as the Stub
               // expects.
               if(setting != null) {
                  data.writeInt(1);
                  setting.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               // A boolean is sent as the int 1 or 0.
               data.writeInt(createAccount ? 1 : 0);
               this.mRemote.transact(TRANSACTION_connect, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void disconnect(boolean clearSetting) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // Sent as 1 or 0 and read back by the Stub as != 0.
               data.writeInt(clearSetting ? 1 : 0);
               this.mRemote.transact(TRANSACTION_disconnect, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public int getConnectionState() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               this.mRemote.transact(TRANSACTION_getConnectionState, data, reply, 0);
               reply.readException();
               // Read only after readException, because the success header comes first in the
               // reply.
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public void moveRosterItemToGroup(String user, String group) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // user, then group, the order the moveRosterItemToGroup case reads them.
               data.writeString(user);
               data.writeString(group);
               this.mRemote.transact(TRANSACTION_moveRosterItemToGroup, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void removeRosterItem(String user) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               data.writeString(user);
               this.mRemote.transact(TRANSACTION_removeRosterItem, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void renameRosterGroup(String group, String newGroup) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // The old name, then the new one. Both are strings, so their order is all that
               // tells them apart.
               data.writeString(group);
               data.writeString(newGroup);
               this.mRemote.transact(TRANSACTION_renameRosterGroup, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void renameRosterItem(String user, String newName) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // user first, then the new name, matching the Stub's two readString calls.
               data.writeString(user);
               data.writeString(newName);
               this.mRemote.transact(TRANSACTION_renameRosterItem, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void sendPacket(int packetType, String packetXml) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // The type code comes before the XML, as the Stub reads an int and then a string.
               data.writeInt(packetType);
               data.writeString(packetXml);
               this.mRemote.transact(TRANSACTION_sendPacket, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

         public void setStatus(int statusMode, String statusMessage, int priority) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IXMPP");
               // Mixed types in a fixed order, which the Stub reads as int, string, int in turn.
               data.writeInt(statusMode);
               data.writeString(statusMessage);
               data.writeInt(priority);
               this.mRemote.transact(TRANSACTION_setStatus, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }
         }

      }
   }
}
