/*
 * Process-wide client for the XMPP service's main IXMPP binder, held as a singleton that
 * initService creates and release drops. Operations follow the same queue pattern as RoomContext:
 * a Runnable runs at once when the binder is held, and otherwise waits in mTasks until
 * XmppServiceConnection.onServiceConnected stores the binder and drains the list. Unlike
 * RoomContext, a RemoteException from any remote call here triggers unbindService. That discards
 * the queued tasks and recycles the RoomContext, so the next getRoomContext rebuilds it with a
 * fresh bind. When no binder is held, getConnectionState starts a bind and falls back to the state
 * last recorded by XmppReceiver.
 */
package com.welvelix.context;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvelix.aidl.IXMPP;
import com.welvelix.aidl.ParcelWrapper;
import com.welvelix.service.XMPPService;
import com.welvelix.service.XmppSetting;
import com.welvelix.util.FileLogger;
import com.welvelix.util.XmppHelper;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XmppContext
{
  private class XmppServiceConnection implements ServiceConnection
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // Stored before draining, because each queued task calls through mXmppStub.
      mXmppStub = IXMPP.Stub.asInterface(service);
      isBinding = false;
      FileLogger.i("onServiceConnected");
      ArrayList<Runnable> tasks = getTodoTasks();
      for (Runnable r : tasks)
      {
        r.run();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      FileLogger.i("onServiceDisconnected");
      mXmppStub = null;
      isBinding = false;
    }
  }

  /**
   * Null before the first initService and again after release.
   */
  static XmppContext mInstance;

  public static interface StateCallback
  {
    public void onConnectionState(int state);
  }

  public static XmppContext initService(Context ctx)
  {
    return initService(ctx, null, null);
  }
  
  public static XmppContext initService(Context ctx, String packageName, String serviceName)
  {
    // packageName and serviceName take effect only when the instance is first created; later calls
    // reuse it, whatever names they pass, until release clears it.
    if (mInstance == null)
    {
      mInstance = new XmppContext(ctx, packageName, serviceName);
    }
    if (mInstance.mXmppStub == null)
    {
      mInstance.bindService();
    }
    else
    {
      try
      {
        // Used only as a liveness probe, so its result is discarded; a RemoteException means the
        // binder is no longer usable, so it is unbound and a later initService or
        // getConnectionState binds again.
        mInstance.mXmppStub.getConnectionState();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
        mInstance.unbindService();
      }
    }
    return mInstance;
  }

  public static void release()
  {
    if (mInstance != null)
    {
      mInstance.unbindService();
      mInstance = null;
    }
  }

  /**
   * Taken from getApplicationContext in the constructor so the singleton does not keep the
   * caller's context alive; RoomContext also binds through it.
   */
  Context mContext;
  /**
   * Built lazily by getRoomContext and nulled when unbindService recycles it.
   */
  RoomContext mRoomCtx;
  private IXMPP mXmppStub;
  private ServiceConnection mServiceConnection;
  private ArrayList<Runnable> mTasks;
  /**
   * True from bindService until a connection callback or unbindService runs; it stops a second
   * bind request while one is pending.
   */
  private boolean isBinding;
  private String packageName, serviceName;

  private XmppContext(Context context, String packageName, String serviceName)
  {
    mContext = context.getApplicationContext();
    mServiceConnection = new XmppServiceConnection();
    mTasks = new ArrayList<Runnable>();
    this.packageName = packageName;
    this.serviceName = serviceName;
  }

  private void runOrRegisterTask(Runnable r)
  {
    // Queuing does not start a bind; tasks wait until something calls bindService, such as
    // initService or getConnectionState.
    if (mXmppStub != null)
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
      if (r != null)
        mTasks.add(r);
    }
  }

  private ArrayList<Runnable> getTodoTasks()
  {
    ArrayList<Runnable> tasks;
    synchronized (this)
    {
      tasks = mTasks;
      mTasks = new ArrayList<Runnable>();
    }
    return tasks;
  }

  private void bindService()
  {
    if (!isBinding && mXmppStub == null)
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
        intent = new Intent(mContext, XMPPService.class);
      }
      mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  private void unbindService()
  {
    // drop pending tasks
    getTodoTasks();
    if (isBinding || mXmppStub != null)
    {
      try
      {
        // Wrapped because Android throws when asked to unbind a connection it no longer has
        // registered; the fields are cleared either way.
        mContext.unbindService(mServiceConnection);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      isBinding = false;
      mXmppStub = null;
    }
    // The room binder is released as well, so a later getRoomContext builds and binds a new
    // RoomContext.
    if (mRoomCtx != null)
    {
      mRoomCtx.recyle();
      mRoomCtx = null;
    }
  }

  public RoomContext getRoomContext()
  {
    if (mRoomCtx == null)
    {
      // The constructor already stores the instance in mRoomCtx; the bind starts right away so
      // that queued room calls can run.
      mRoomCtx = new RoomContext(this, packageName, serviceName);
      mRoomCtx.bindService();
    }
    return mRoomCtx;
  }

  public Context getContext()
  {
    return mContext;
  }

  public boolean isServiceConnected()
  {
    return mXmppStub != null;
  }

  public boolean isXmppConnected()
  {
    // 2 is the authenticated connection state
    return getConnectionState() == 2;
  }

  public void connect(String hostAddress, String hostName, int port, String resource, String jid, String password, String permission, boolean SSLEnabled)
  {
    XmppSetting setting = new XmppSetting();
    setting.setHostAddress(hostAddress);
    setting.setHostName(hostName);
    setting.setPort(port);
    setting.setJid(jid);
    setting.setPassword(password);
    setting.setResource(resource);
    setting.setSSL(SSLEnabled);
    setting.setPermission(permission);
    connect(setting, false);
  }

  public void connect(final XmppSetting xmppSetting, final boolean createAccount)
  {
    // Checked before queuing, so a missing permission fails on the caller's thread; a null setting
    // skips the check and reaches the service as a null wrapper.
    if (xmppSetting != null && XmppHelper.isEmpty(xmppSetting.getPermission()))
    {
      throw new IllegalArgumentException("You must set a permission in xmpp setting");
    }
    final ParcelWrapper pw = xmppSetting == null ? null : new ParcelWrapper(2, xmppSetting);
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.connect(pw, createAccount);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          // On failure the binder is dropped, and the error is reported as a connection broadcast
          // carrying state 4 and the exception message in the extras XmppReceiver reads, so
          // receivers see a state change and lastConnectionState becomes 4.
          unbindService();
          Intent intent = new Intent("com.welvelix.broadcast.connection");
          if (xmppSetting != null)
            intent.putExtra("short_jid", xmppSetting.getJid());
          intent.putExtra("integer", 4);
          intent.putExtra("str", e.getMessage());
          // When a setting is given, only receivers that hold its permission get the broadcast.
          if (xmppSetting != null)
            mContext.sendBroadcast(intent, xmppSetting.getPermission());
          else
            mContext.sendBroadcast(intent);
        }
      }
    });
  }

  public void disconnect(final boolean unbindAccount)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.disconnect(unbindAccount);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public int getConnectionState()
  {
    if (mXmppStub != null)
    {
      try
      {
        return mXmppStub.getConnectionState();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
        unbindService();
      }
    }
    else
    {
      bindService();
    }
    // Reached when no binder is held or the call failed; the value is 0 until XmppReceiver has
    // seen a connection broadcast in this process.
    return XmppReceiver.lastConnectionState;
  }

  public void getConnectionStateAsync(final StateCallback stateCB)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        // Runs only once a binder is held, so getConnectionState normally answers from the
        // service; the callback runs on whichever thread runs the task.
        stateCB.onConnectionState(getConnectionState());
      }
    });
  }

  public void addRosterItem(final String accountJid, final String accountAlias, final String accountGroup, final String statusMessage)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.addRosterItem(accountJid, accountAlias, accountGroup, statusMessage);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void addRosterGroup(final String groupName)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.addRosterGroup(groupName);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void renameRosterGroup(final String oldGroupName, final String newGroupName)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.renameRosterGroup(oldGroupName, newGroupName);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void removeRosterItem(final String accountJid)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.removeRosterItem(accountJid);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void renameRosterItem(final String accountJid, final String newAccountAlias)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.renameRosterItem(accountJid, newAccountAlias);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void moveRosterItemToGroup(final String accountJid, final String newGroupName)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.moveRosterItemToGroup(accountJid, newGroupName);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void setStatus(final int statusMode, final String statusMessage, final int priority)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          mXmppStub.setStatus(statusMode, statusMessage, priority);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }

  public void sendPacket(final Packet packet)
  {
    this.runOrRegisterTask(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // 1 = message, 2 = presence
          mXmppStub.sendPacket(packet instanceof Message ? 1 : 2, packet.toXML().toString());
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
          unbindService();
        }
      }
    });
  }
}
