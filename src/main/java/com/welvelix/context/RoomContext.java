/*
 * Client-side handle on the room binder of the XMPP service, created by an XmppContext and
 * registered into it. Each room operation is wrapped in a Runnable that runs at once when the
 * IROOM binder is held and otherwise goes into mTasks. RoomConnection.onServiceConnected stores
 * the binder and then drains that queue in call order. Queuing alone starts no bind, so
 * bindService must be called for a queued task ever to run; XmppContext.getRoomContext does this
 * when it builds the instance. The direct queries isAuthenticated, isPrivateChatAble and
 * createPrivateChat do not queue and return fallback values when no binder is held.
 */
package com.welvelix.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvelix.aidl.IROOM;
import com.welvelix.service.XMPPService;

import java.util.ArrayList;

public class RoomContext{
  /**
   * Set as the action of every bind intent built here; XmppContext's bind intent carries no
   * action, so this is what tells the two requests apart when they target the same service.
   */
  public static final String ACTION_BIND_ROOM = "com.welvelix.service.room_binder";
  private XmppContext mXmppCtx;
  private RoomConnection mServiceConnection;
  private IROOM mStub;
  private boolean isBinding;
  /**
   * Operations waiting for a binder, in call order; getTodoTasks swaps the whole list out, and
   * unbindService never clears it, so queued calls survive until the next successful connection.
   */
  private ArrayList<Runnable> mTasks;
  private String packageName, serviceName;

  RoomContext(XmppContext xmppCtx, String packageName, String serviceName)
  {
    mXmppCtx = xmppCtx;
    // Registers this instance as the XmppContext's current room context, so
    // XmppContext.unbindService can reach it and recycle it.
    mXmppCtx.mRoomCtx = this;
    mServiceConnection = new RoomConnection();
    mTasks = new ArrayList<Runnable>();
    this.packageName = packageName;
    this.serviceName = serviceName;
  }

  

  private void runOrRegisterTask(Runnable r)
  {
    // With a binder held, the task runs right away on the caller's thread; otherwise it waits in
    // mTasks until onServiceConnected runs it.
    if (mStub != null)
    {
      r.run();
    }
    else
    {
      registerTask(r);
    }
  }


  private void registerTask(Runnable r)
  {
    synchronized (this)
    {
      // Null tasks are ignored rather than stored, so the drain loop never has to check for them.
      if (r != null)
        mTasks.add(r);
    }
  }

  private ArrayList<Runnable> getTodoTasks()
  {
    ArrayList<Runnable> tasks;
    synchronized (this)
    {
      // Hands back the current list and installs an empty one under the lock, so the caller can
      // run the tasks outside the lock, and any task registered meanwhile lands in the fresh list
      // instead of the one being iterated.
      tasks = mTasks;
      mTasks = new ArrayList<Runnable>();
    }
    return tasks;
  }

  public Context getContext()
  {
    if (mXmppCtx != null)
      return mXmppCtx.getContext();
    else
      return null;
  }
  
  public XmppContext getXmppContext()
  {
    return mXmppCtx;
  }

  /**
   * Does nothing while a bind is pending or a binder is held; isBinding is cleared by the
   * connection callbacks and unbindService. Both names are needed to target an explicit
   * component; otherwise the bundled XMPPService is used.
   */
  public void bindService()
  {
    if (!isBinding && mStub == null)
    {
      isBinding = true;
      Intent intent;
      if (packageName != null && serviceName != null)
      {
        intent = new Intent();
        intent.setComponent(new ComponentName(packageName, serviceName));
      }
      else
      {
        intent = new Intent(mXmppCtx.mContext, XMPPService.class);
      }
      // The action is set in both branches, so an explicit component and the bundled service
      // receive the same request.
      intent.setAction(ACTION_BIND_ROOM);
      mXmppCtx.mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  public void unbindService()
  {
    // Also acts when only a bind is pending, so a request started by bindService is withdrawn
    // before its callback arrives; mStub is cleared so no later call reaches the old binder.
    if (isBinding || mStub != null)
    {
      isBinding = false;
      mStub = null;
      mXmppCtx.mContext.unbindService(mServiceConnection);
    }
  }

  /**
   * Unbinds if a binder was obtained or a bind is pending, then detaches from the XmppContext.
   * Afterwards getContext() returns null, and XmppContext.getRoomContext builds a new instance.
   */
  public void recyle()
  {
    if (mStub != null || isBinding)
    {
      unbindService();
    }
    mXmppCtx.mRoomCtx = null;
    mXmppCtx = null;
  }
  
  public boolean isAuthenticated()
  {
    if(mStub != null)
    {
      try
      {
        return mStub.isAuthenticated();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    // Reached with no binder or after a failed remote call; in the second case mStub is still set,
    // so this bind does nothing and only the cached state from XmppReceiver answers.
    bindService();
    // 2 is the authenticated connection state
    return (XmppReceiver.lastConnectionState == 2);
  }
  
  private class RoomConnection implements ServiceConnection
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder must be stored before the queue is drained, because every queued task calls
      // through mStub.
      mStub = IROOM.Stub.asInterface(service);
      isBinding = false;
      ArrayList<Runnable> tasks = getTodoTasks();
      for (Runnable r : tasks)
      {
        r.run();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      // Pending tasks are kept, and new calls queue again until onServiceConnected delivers a
      // binder.
      mStub = null;
      isBinding = false;
    }
  }
  
  /**
   * @param roomJid the jid of the room you want to join
   */
  public void joinRoom(final String roomJid)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // A RemoteException is only logged; unlike XmppContext, the binder is kept and nothing
          // is unbound.
          mStub.joinRoom(roomJid);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  /**
   * @param roomJid the jid of the room you want to leave
   */
  public void leaveRoom(final String roomJid)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.leaveRoom(roomJid);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  /**
   * Change the subject of the room.
   * @param subject the new subject
   */
  public void changeRoomSubject(final String roomJid, final String subject)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.changeRoomSubject(roomJid, subject);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void changeNickInRoom(final String roomJid, final String newNick)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.changeNickInRoom(roomJid, newNick);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void createRoom(final String room, final String nick)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.createRoom(room, nick);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void kickUserFromRoom(final String userNick, final String roomJid, final String kickMsg)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.kickUserFromRoom(userNick, roomJid, kickMsg);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  public void inviteUserToJionRoom(final String userJid, final String roomJid, final String inviteMsg)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.inviteUserToJionRoom(userJid, roomJid, inviteMsg);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void banUserFromRoom(final String userJid, final String roomJid, final String banMsg)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.banUserFromRoom(userJid, roomJid, banMsg);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void getRoomMembersAsync(final String roomJid)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.getRoomMembersAsync(roomJid);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void getRoomOccoupts(final String roomJid)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.getRoomOccouptsAsync(roomJid);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public void queryRoomsAsync()
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.queryRoomsAsync();
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  public boolean isPrivateChatAble(String roomJid)
  {
    try
    {
      // Answers false both when no binder is held and when the call fails; unlike
      // createPrivateChat, it does not start a bind.
      return (mStub != null && mStub.isPrivateChatAble(roomJid));
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public String createPrivateChat(String roomJid, String userNick)
  {
    if(mStub != null)
    {
      try
      {
        return mStub.createPrivateChat(roomJid, userNick);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
    }
    // A null result means either that no binder was held, in which case a bind has just been
    // started, or that the remote call threw.
    bindService();
    return null;
  }
  
  public void sendPacket(final String roomJid, final String userNick, final int type, final String msg)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // type and msg go to the service unchanged; this class gives them no meaning.
          mStub.sendPacket(roomJid, userNick, type, msg);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  public void releasePrivateChat(final String roomJid, final String userNick)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mStub.releasePrivateChat(roomJid, userNick);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
      }
    });
  }
}
