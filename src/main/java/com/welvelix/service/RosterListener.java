/*
 * Listens to Smack roster events and forwards each change to the XMPP service as a list of
 * strings, tagged with a change code: 1 for added, 2 for deleted, 3 for updated or presence
 * changes. Added, updated and presence events look up each JID in the connection's roster, skip
 * entries whose item type is none, and turn the entry plus its presence into a RosterUser that is
 * serialized to JSON by reflection. Deletions pass the raw JIDs on unchanged. The first added
 * batch is flagged to the service, and reset() swaps in a new connection and re-arms that flag.
 */
package com.welvelix.service;

import com.welvelix.util.FileLogger;
import com.welvelix.util.XmppHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.json.JSONObject;

public class RosterListener implements org.jivesoftware.smack.RosterListener {

	private XMPPService mService;
	private ExtXmppConnection mConnection;
	/**
	 * True until the first entriesAdded batch has been handed to the service; reset() sets it back
	 * to true.
	 */
	private boolean first_roster = true;
	
	public static class RosterUser{
		String jid;
		String alias;
		String group;
		String modeMsg;
		int mode;
		int type;
		String user;
		
		public String getJid(){
			return jid;
		}
		
		public String getAlias(){
			return alias;
		}
		
		public int getMode(){
			return mode;
		}
		
		public String getModeMsg(){
			return modeMsg;
		}
		
		public String getGroup(){
			// A null group is replaced by "" and stored, so a later toString() will also include
			// the group key.
			if(group==null) group="";
			return group;
		}
		
		public int getType(){
			return type;
		}
		
		public String getUser(){
			return user;
		}
		
		public void setJid(String jid){
			this.jid=jid;
		}
		
		public void setAlias(String alias){
			this.alias=alias;
		}
		
		public void setMode(int mode){
			this.mode=mode;
		}
		
		public void setModeMsg(String modeMsg){
			this.modeMsg=modeMsg;
		}
		
		public void setGroup(String group){
			this.group=group;
		}
		
		public void setType(int type){
			this.type=type;
		}
		
		public void setUser(String user){
			this.user=user;
		}
		
		@Override
		public String toString(){
			JSONObject jsObj = new JSONObject();
			
			// Keys are the declared field names; null fields are left out, while the int fields
			// always appear, even when they are 0. An exception on one field is swallowed, and the
			// loop goes on to the next field.
			Field[] fields = this.getClass().getDeclaredFields(); 
			for (Field f : fields) { 
				try { 
					f.setAccessible(true); 
					Object obj = f.get(this); 
					if(obj!=null){
						jsObj.put(f.getName(), obj);
					}
				} catch (Exception e) {
					
				} 
			}
			
			return jsObj.toString();
		}
	}
	
	/**
	 * Reverses toString(): each RosterUser field is set from the JSON key of the same name. A
	 * missing key makes get() throw, which is caught per field and leaves that field at its
	 * default. Null is returned only when the whole string fails to parse as JSON.
	 */
	public static RosterUser fromString(String json){
		try{
			JSONObject jsObj = new JSONObject(json);
			
			RosterUser user = new RosterUser();
			
			Field[] fields = RosterUser.class.getDeclaredFields(); 
			
			for (Field f : fields) {  
				try { 
					f.setAccessible(true); 
					Object obj = jsObj.get(f.getName()); 
					if(obj!=null){
						f.set(user, obj);
					}
				} catch (Exception e) {
					
				} 
			}
			
			return user;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * presence must not be null, because its status is read directly. type holds the ordinal of
	 * the entry's item type, and user holds the JID passed in, which callers take from the service
	 * settings.
	 */
	public static RosterUser fromRosterEntry(RosterEntry entry,Presence presence,String user){
		
		if(entry==null) return null;
		
		RosterUser user_roster = new RosterUser();
		user_roster.jid=entry.getUser();
		user_roster.alias= XmppHelper.getEntryName(entry);
		user_roster.mode = XmppHelper.getStatusInt(presence);
		user_roster.modeMsg = presence.getStatus();
		user_roster.type = entry.getType().ordinal();
		user_roster.group = getGroup(entry.getGroups());
		user_roster.user = user;
		
		return user_roster;
	}
	
	public RosterListener(XMPPService service,ExtXmppConnection connection){
		mService = service;
		mConnection = connection;
	}
	
	public void reset(ExtXmppConnection connection){
		first_roster = true;
		mConnection = connection;
	}
	
	@Override
	public void entriesAdded(Collection<String> entries) {
		FileLogger.i("entriesAdded("+entries+  "),first:"+first_roster);  
		
		ArrayList<String> rosters = new ArrayList<String>();
		
		for(String entry : entries){
			RosterEntry roster = mConnection.getRoster().getEntry(entry);
			// Entries missing from the roster or of type none are skipped and never reported as
			// added.
			if(roster!=null && roster.getType() != RosterPacket.ItemType.none){
				RosterUser roster_user = RosterListener.fromRosterEntry(roster, mConnection.getRoster().getPresence(roster.getUser()),mService.getSetting().getJid());
				if(roster_user!=null){
					rosters.add(roster_user.toString());
				}
			}
			FileLogger.i("entry:"+entry+",roster:"+roster); 
		}
		
		// The batch is sent even when it is empty, so the service always sees the first-batch flag
		// once.
		mService.handleRosterChanaged(rosters,1,first_roster);
		
		if(first_roster) first_roster = false;
	}
	
	@Override
	public void entriesDeleted(Collection<String> entries) {
		FileLogger.i("entriesDeleted("+entries+")");  
		
		ArrayList<String> array = new ArrayList<String>(entries); 
		
		// Deletions carry bare JID strings, not RosterUser JSON, since the roster no longer holds
		// these entries.
		mService.handleRosterChanaged(array,2,false);
	}

	@Override
	public void entriesUpdated(Collection<String> entries) {
		FileLogger.i("entriesUpdated("+entries+")");  
		
		ArrayList<String> rosters = new ArrayList<String>();
		
		for(String entry : entries){
			RosterEntry roster = mConnection.getRoster().getEntry(entry);
			if(roster!=null && roster.getType() != RosterPacket.ItemType.none){
				RosterUser roster_user = RosterListener.fromRosterEntry(roster, mConnection.getRoster().getPresence(roster.getUser()),mService.getSetting().getJid());
				if(roster_user!=null){
					rosters.add(roster_user.toString());
				}
			}
		}
		
		// An update in which every entry was skipped is not sent.
		if(rosters.size()!=0){
			mService.handleRosterChanaged(rosters,3,false);
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		FileLogger.i("presenceChanged("+ presence.getFrom()+  "): "+ presence);  
		
		// Other presence types are ignored. The sender's resource is stripped so that the bare JID
		// matches the roster key.
		if(presence.getType()==Presence.Type.available || presence.getType() == Presence.Type.unavailable){
			String from = XmppHelper.bareJID(presence.getFrom());
			RosterEntry roster = mConnection.getRoster().getEntry(from);
			if(roster!=null && roster.getType() != RosterPacket.ItemType.none){
				RosterUser roster_user = RosterListener.fromRosterEntry(roster, presence,mService.getSetting().getJid());
				if(roster_user!=null){
					ArrayList<String> rosters = new ArrayList<String>();
					
					rosters.add(roster_user.toString());
					
					mService.handleRosterChanaged(rosters,3,false);
				}
			}
		}
	}
	
	/**
	 * Returns the first group name that XmppHelper.isEmpty does not reject, or "" when there is
	 * none.
	 */
	private static String getGroup(Collection<RosterGroup> groups){
		for (Iterator<RosterGroup> j = groups.iterator(); j.hasNext();) {
            RosterGroup rosterGroup = j.next();
            String gp_name = rosterGroup.getName();
            if(!XmppHelper.isEmpty(gp_name))
            	return gp_name;
        }
		return "";
	}
}
