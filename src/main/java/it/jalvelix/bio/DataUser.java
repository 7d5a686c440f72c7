/*
 * Holds one customer id, as written to and read back from DatabaseHandler's table.
 */
package it.jalvelix.bio;

/**
 * The logged-in user as DatabaseHandler stores it: only the customer id.
 */
public class DataUser {
	String id;

	public DataUser(String id) {
		this.id = id;
	}

	public String getID() {
		return this.id;
	}
}
