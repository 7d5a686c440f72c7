package it.jalvelix.bio;

/**
 * Holds one notification id; the empty constructor leaves it null.
 */
public class Notifications {
	String id;
	//Empty Constructor
	public Notifications(){
		
	}
	//Constructor
	public Notifications(String id){
		this.id=id;
	}
	
	//Getting notification ID
	public String GetNotificationsID(){
		return this.id;
	}
	//Setting notification ID
	public void setNotificationsID(String _id_){
		this.id=_id_;
	}
}
