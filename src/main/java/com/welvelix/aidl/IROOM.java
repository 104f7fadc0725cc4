/*
 * Declares a binder interface for chat-room operations, with a service-side `Stub` and a
 * client-side `Proxy` that carry each call across process boundaries. A client gets an `IROOM`
 * from `asInterface`. Outside the service's process every call goes through the `Proxy`, which
 * writes the interface token and arguments into a `Parcel`, sends them under a fixed transaction
 * code and reads back an exception header plus any result. The `Stub`'s `onTransact` takes that
 * code, checks the token, reads the arguments in the same order, calls the concrete implementation
 * and writes the reply. Both halves must agree on codes, field order and the descriptor string.
 */
package com.welvelix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IROOM extends IInterface {
   /**
    * For the ban, kick and invite calls the user comes before the room, while the private-chat
    * calls take the room first. Callers and implementations must keep these positions, because
    * both arguments are plain strings and a swap would not be caught.
    */
   void banUserFromRoom(String user, String room, String reason) throws RemoteException;

   void changeNickInRoom(String room, String nick) throws RemoteException;

   void changeRoomSubject(String room, String subject) throws RemoteException;

   /**
    * This is the only method that returns a string. The `Proxy` reads it from the reply after the
    * exception header, so it can be null if the service returns null.
    */
   String createPrivateChat(String room, String user) throws RemoteException;

   void createRoom(String room, String nick) throws RemoteException;

   /**
    * Returns nothing to the caller. Even so, the `Proxy` sends it with flags 0 rather than
    * one-way, so the calling thread still waits until the service method returns.
    */
   void getRoomMembersAsync(String room) throws RemoteException;

   void getRoomOccouptsAsync(String room) throws RemoteException;

   void inviteUserToJionRoom(String user, String room, String reason) throws RemoteException;

   /**
    * Crosses the binder as an int, written as 1 or 0 by the `Stub` and read as true for any
    * nonzero value by the `Proxy`.
    */
   boolean isAuthenticated() throws RemoteException;

   boolean isPrivateChatAble(String room) throws RemoteException;

   void joinRoom(String room) throws RemoteException;

   void kickUserFromRoom(String user, String room, String reason) throws RemoteException;

   void leaveRoom(String room) throws RemoteException;

   void queryRoomsAsync() throws RemoteException;

   void releasePrivateChat(String room, String user) throws RemoteException;

   /**
    * The service reads these fields in the order room, user, type, body. Type travels as a raw int
    * with no check on its range.
    */
   void sendPacket(String room, String user, int type, String body) throws RemoteException;

   /**
    * Base class for the service side. A concrete subclass implements the `IROOM` methods, and
    * binder calls arrive through `onTransact`.
    */
   public static abstract class Stub extends Binder implements IROOM {
      /**
       * Every inline copy of this token in the file must stay identical to it. `enforceInterface`
       * compares the token the `Proxy` wrote against the one the `Stub` expects and rejects the
       * call on a mismatch.
       */
      private static final java.lang.String DESCRIPTOR = "com.welvelix.aidl.IROOM";
      /**
       * These numbers, not the method names, are what travel over the binder. Each code is
       * distinct and lies in 1..16, starting at the framework's first call code. Giving two
       * methods the same number, or changing one side only, would route calls to the wrong method.
       */
      static final int TRANSACTION_banUserFromRoom = 9;
      static final int TRANSACTION_changeNickInRoom = 5;
      static final int TRANSACTION_changeRoomSubject = 4;
      static final int TRANSACTION_createPrivateChat = 14;
      static final int TRANSACTION_createRoom = 6;
      static final int TRANSACTION_getRoomMembersAsync = 10;
      static final int TRANSACTION_getRoomOccouptsAsync = 11;
      static final int TRANSACTION_inviteUserToJionRoom = 8;
      static final int TRANSACTION_isAuthenticated = 1;
      static final int TRANSACTION_isPrivateChatAble = 13;
      static final int TRANSACTION_joinRoom = 2;
      static final int TRANSACTION_kickUserFromRoom = 7;
      static final int TRANSACTION_leaveRoom = 3;
      static final int TRANSACTION_queryRoomsAsync = 12;
      static final int TRANSACTION_releasePrivateChat = 16;
      static final int TRANSACTION_sendPacket = 15;

      public Stub() {
         // Registers this object under the descriptor, so that `queryLocalInterface` in the same
         // process returns it and `asInterface` can skip the `Proxy`.
         this.attachInterface(this, "com.welvelix.aidl.IROOM");
      }

      public static IROOM asInterface(IBinder binder) {
         // A null binder, for example before a service connection exists, yields null instead of a
         // `Proxy` around nothing.
         if(binder == null) {
            return null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.welvelix.aidl.IROOM");
            // When the binder is local, the object itself is returned and calls run directly on
            // the caller's thread without parceling. Otherwise a new `Proxy` wraps the remote
            // binder on every call to this method.
            return localInterface != null && localInterface instanceof IROOM?(IROOM)localInterface:new IROOM.Stub.Proxy(binder);
         }
      }

      public IBinder asBinder() {
         // The `Stub` is itself the binder, so handing this out lets other processes reach
         // `onTransact`.
         return this;
      }

      /**
       * Returning true tells the binder the code was handled. For each case the argument reads
       * must match the `Proxy`'s writes in number, type and order, or later fields would be read
       * from the wrong offsets.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_isAuthenticated:
            // Rejects the call with a `SecurityException` when the caller's token differs from the
            // descriptor, before any argument is read.
            data.enforceInterface("com.welvelix.aidl.IROOM");
            boolean authenticated = this.isAuthenticated();
            // `writeNoException` is reached only after the implementation returns normally. If the
            // method throws, no success header is written here and the result int is never
            // written.
            reply.writeNoException();
            // Example: an authenticated service writes 1, and the `Proxy` reads 1, which is
            // nonzero, and returns true.
            reply.writeInt(authenticated ? 1 : 0);
            return true;
         case TRANSACTION_joinRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            // `readString` returns null when the client passed null, so the implementation
            // receives null room names unchanged and must handle them itself.
            String joinRoomName = data.readString();
            this.joinRoom(joinRoomName);
            reply.writeNoException();
            return true;
         case TRANSACTION_leaveRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String leaveRoomName = data.readString();
            this.leaveRoom(leaveRoomName);
            reply.writeNoException();
            return true;
         case TRANSACTION_changeRoomSubject:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String subjectRoom = data.readString();
            String subject = data.readString();
            this.changeRoomSubject(subjectRoom, subject);
            reply.writeNoException();
            return true;
         case TRANSACTION_changeNickInRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String nickRoom = data.readString();
            String nick = data.readString();
            this.changeNickInRoom(nickRoom, nick);
            reply.writeNoException();
            return true;
         case TRANSACTION_createRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String createRoomName = data.readString();
            String createRoomNick = data.readString();
            this.createRoom(createRoomName, createRoomNick);
            reply.writeNoException();
            return true;
         case TRANSACTION_kickUserFromRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String kickUser = data.readString();
            String kickRoom = data.readString();
            String kickReason = data.readString();
            this.kickUserFromRoom(kickUser, kickRoom, kickReason);
            reply.writeNoException();
            return true;
         case TRANSACTION_inviteUserToJionRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String inviteUser = data.readString();
            String inviteRoom = data.readString();
            String inviteReason = data.readString();
            this.inviteUserToJionRoom(inviteUser, inviteRoom, inviteReason);
            reply.writeNoException();
            return true;
         case TRANSACTION_banUserFromRoom:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String banUser = data.readString();
            String banRoom = data.readString();
            String banReason = data.readString();
            this.banUserFromRoom(banUser, banRoom, banReason);
            reply.writeNoException();
            return true;
         case TRANSACTION_getRoomMembersAsync:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String membersRoom = data.readString();
            this.getRoomMembersAsync(membersRoom);
            reply.writeNoException();
            return true;
         case TRANSACTION_getRoomOccouptsAsync:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String occupantsRoom = data.readString();
            this.getRoomOccouptsAsync(occupantsRoom);
            reply.writeNoException();
            return true;
         case TRANSACTION_queryRoomsAsync:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            // This code carries no arguments after the token, so nothing is read before the call.
            this.queryRoomsAsync();
            reply.writeNoException();
            return true;
         case TRANSACTION_isPrivateChatAble:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            // The room string is read inline as the sole argument. The boolean result follows the
            // exception header as 1 or 0.
            boolean privateChatAble = this.isPrivateChatAble(data.readString());
            reply.writeNoException();
            reply.writeInt(privateChatAble ? 1 : 0);
            return true;
         case TRANSACTION_createPrivateChat:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String privateChatRoom = data.readString();
            String privateChatUser = data.readString();
            String privateChat = this.createPrivateChat(privateChatRoom, privateChatUser);
            reply.writeNoException();
            // The result string is written after the exception header, matching the order in which
            // the `Proxy` reads them.
            reply.writeString(privateChat);
            return true;
         case TRANSACTION_sendPacket:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String packetRoom = data.readString();
            String packetUser = data.readString();
            // This read must stay between the two string reads, because the Proxy writes room, user,
            // type, body in that order.
            int packetType = data.readInt();
            String packetBody = data.readString();
            this.sendPacket(packetRoom, packetUser, packetType, packetBody);
            reply.writeNoException();
            return true;
         case TRANSACTION_releasePrivateChat:
            data.enforceInterface("com.welvelix.aidl.IROOM");
            String releaseRoom = data.readString();
            String releaseUser = data.readString();
            this.releasePrivateChat(releaseRoom, releaseUser);
            reply.writeNoException();
            return true;
         // It answers a descriptor query, so it writes no exception header and skips
         // enforceInterface.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.welvelix.aidl.IROOM");
            return true;
         default:
            // Codes outside this switch go to `Binder`'s own handling, which deals with framework
            // codes and reports unknown ones as unhandled.
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IROOM {
         /**
          * The remote binder handle, set once in the constructor and used for every transaction.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            // Returns the remote handle rather than the `Proxy`, so passing it on gives the
            // receiver the same service binder.
            return this.mRemote;
         }

         public void banUserFromRoom(String user, String room, String reason) throws RemoteException {
            // Both parcels come from `Parcel`'s pool and are returned to it in the `finally`. This
            // happens even when `transact` or `readException` throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // Must come first, because the `Stub` calls `enforceInterface` before reading any
               // argument.
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(user);
               data.writeString(room);
               data.writeString(reason);
               // Flags 0 makes this a two-way call: the thread blocks until the service has filled
               // `reply`.
               this.mRemote.transact(TRANSACTION_banUserFromRoom, data, reply, 0);
               // Rethrows any exception the service side recorded in the reply header. It must run
               // before any result is read, since the header precedes the result.
               reply.readException();
            } finally {
               // After this point neither parcel may be touched, because the pool may hand them to
               // another caller.
               reply.recycle();
               data.recycle();
            }

         }

         public void changeNickInRoom(String room, String nick) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               data.writeString(nick);
               this.mRemote.transact(TRANSACTION_changeNickInRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void changeRoomSubject(String room, String subject) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               data.writeString(subject);
               this.mRemote.transact(TRANSACTION_changeRoomSubject, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public String createPrivateChat(String room, String user) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               data.writeString(user);
               this.mRemote.transact(TRANSACTION_createPrivateChat, data, reply, 0);
               reply.readException();
               // Read only after `readException` succeeds. If that throws, `result` is never
               // assigned and the exception propagates instead of a return value.
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public void createRoom(String room, String nick) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               data.writeString(nick);
               this.mRemote.transact(TRANSACTION_createRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public String getInterfaceDescriptor() {
            // Answers locally from the constant without a binder round trip.
            return "com.welvelix.aidl.IROOM";
         }

         public void getRoomMembersAsync(String room) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               // Despite the name, the call waits for the service method to finish. Only the
               // exception header comes back in `reply`.
               this.mRemote.transact(TRANSACTION_getRoomMembersAsync, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void getRoomOccouptsAsync(String room) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               this.mRemote.transact(TRANSACTION_getRoomOccouptsAsync, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void inviteUserToJionRoom(String user, String room, String reason) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(user);
               data.writeString(room);
               data.writeString(reason);
               this.mRemote.transact(TRANSACTION_inviteUserToJionRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public boolean isAuthenticated() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               this.mRemote.transact(TRANSACTION_isAuthenticated, data, reply, 0);
               reply.readException();
               // Any nonzero int counts as true, so a service writing 2 would also read as true
               // here.
               if(reply.readInt() != 0) {
                  // Returning inside the `try` still runs the `finally`, so the parcels are
                  // recycled on this path too.
                  return true;
               }

               // Reached only when the int is 0. This is the only assignment before the return
               // after the `finally`.
               result = false;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean isPrivateChatAble(String room) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               this.mRemote.transact(TRANSACTION_isPrivateChatAble, data, reply, 0);
               reply.readException();
               // Same decoding as `isAuthenticated`: 1 or any nonzero int means the room allows
               // private chat, and 0 means it does not.
               if(reply.readInt() != 0) {
                  return true;
               }

               result = false;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public void joinRoom(String room) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               this.mRemote.transact(TRANSACTION_joinRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void kickUserFromRoom(String user, String room, String reason) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               // User is written before room here, which is the reverse of `releasePrivateChat`.
               // The `Stub` reads kick arguments in this same user, room, reason order.
               data.writeString(user);
               data.writeString(room);
               data.writeString(reason);
               this.mRemote.transact(TRANSACTION_kickUserFromRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void leaveRoom(String room) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               data.writeString(room);
               this.mRemote.transact(TRANSACTION_leaveRoom, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void queryRoomsAsync() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               // Only the token is sent. The reply carries nothing but the exception header.
               this.mRemote.transact(TRANSACTION_queryRoomsAsync, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void releasePrivateChat(String room, String user) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               // Room precedes user, matching the two reads in the `Stub`'s release case.
               data.writeString(room);
               data.writeString(user);
               this.mRemote.transact(TRANSACTION_releasePrivateChat, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void sendPacket(String room, String user, int type, String body) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.welvelix.aidl.IROOM");
               // The room and user strings go first, each read back by the `Stub` with
               // `readString` before the type int.
               data.writeString(room);
               data.writeString(user);
               // Written as a raw int between the user and body strings. Moving it would shift
               // every later read on the service side.
               data.writeInt(type);
               data.writeString(body);
               // The service does not check the type value. Whatever int the caller passes arrives
               // unchanged in the implementation's `sendPacket`.
               this.mRemote.transact(TRANSACTION_sendPacket, data, reply, 0);
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
