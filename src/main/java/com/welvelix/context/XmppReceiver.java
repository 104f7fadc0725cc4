/*
 * Base broadcast receiver that turns the XMPP service's broadcasts into hook calls for subclasses,
 * dispatching on the intent action and reading the shared extras short_jid, integer, str, long and
 * string_list. It also records the latest connection state in lastConnectionState, which
 * XmppContext and RoomContext use as a fallback when they hold no binder.
 */
package com.welvelix.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvelix.service.ExtXmppConnection;
import com.welvelix.util.XmppHelper;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public abstract class XmppReceiver extends BroadcastReceiver
{
  static
  {
    // Runs once, when the class first loads and before any onReceive, so the Smack providers are
    // registered in this process.
    ExtXmppConnection.registerSmackProviders();
  }

  /**
   * Static and per process; nothing here resets it on disconnect, so it keeps the last value
   * reported.
   */
  static int lastConnectionState = 0;

  @Override
  public void onReceive(Context ctx, Intent i)
  {
    String action = i.getAction();
    String shortJid = i.getStringExtra("short_jid");
    if ("com.welvelix.broadcast.connection".equals(action))
    {
      String msg = i.getStringExtra("str");
      // A missing state extra reads as 0, the same as the initial value.
      int state = i.getIntExtra("integer", 0);
      long timestamp = i.getLongExtra("long", 0);
      lastConnectionState = state;
      receivedConnectionStateInfo(ctx, shortJid, state, msg, timestamp);
    }
    else if ("com.welvelix.broadcast.operation".equals(action))
    {
      String msg = i.getStringExtra("str");
      int resultCode = i.getIntExtra("integer", 0);
      ArrayList<String> list = i.getStringArrayListExtra("string_list");
      receivedOperationInfo(ctx, shortJid, resultCode, msg, list);
    }
    else if ("com.welvelix.broadcast.packet".equals(action))
    {
      receivedPacketAction(ctx, i, shortJid);
    }
    else if ("com.welvelix.broadcast.roster".equals(action))
    {
      receivedRosterAction(ctx, i, shortJid);
      // Sent after the subclass hook returns, so the follow-up broadcast always comes after the
      // hook has run.
      ctx.sendBroadcast(new Intent("com.welvelix.broadcast.roster_changed"));
    }
  }

  protected void receivedConnectionStateInfo(Context ctx, String shortJid, int state, String msg, long timestamp)
  {

  }

  protected void receivedOperationInfo(Context ctx, String jid, int resultCode, String msg, ArrayList<String> list)
  {

  }

  protected void receivedRosterAction(Context ctx, Intent i, String shortJid)
  {

  }

  /**
   * Final, so subclasses customise the handle methods instead; any type other than 0, 1 or 2 is
   * ignored.
   */
  protected final void receivedPacketAction(Context ctx, Intent i, String shortJid)
  {
    int packType = i.getIntExtra("integer", 0);
    String msg = i.getStringExtra("str");
    switch (packType)
    {
      // send status: "packetId:sent"
      case 0:
      {
        // For example, "abc:1" gives packetID "abc" and sended true; any flag other than "1"
        // counts as not sent.
        boolean sended = msg.split(":")[1].equals("1");
        handlePacketSendStatus(ctx, shortJid, msg.split(":")[0], sended);
      }
        break;
      case 1:
      {
        Message mes = XmppHelper.praseMessage(msg);
        // Messages that fail to parse are dropped without calling the hook.
        if (mes != null)
        {
          handleReceivedPacket(ctx, shortJid, mes);
        }
      }
        break;
      case 2:
      {
        Presence pre = XmppHelper.prasePresence(msg);
        if (pre != null)
        {
          handleReceivedPacket(ctx, shortJid, pre);
        }
      }
        break;
      default:
        break;
    }
  }

  protected void handlePacketSendStatus(Context ctx, String shortJid, String packetID, boolean sended)
  {
  }

  protected void handleReceivedPacket(Context ctx, String shortJid, Packet p)
  {
  }
}
