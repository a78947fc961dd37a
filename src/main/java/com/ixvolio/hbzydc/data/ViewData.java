/*
 * Copies id and name between ViewData objects: saveState writes into the given one, creating it
 * when null, and recorverFromState reads back, ignoring null.
 */
package com.ixvolio.hbzydc.data;

public class ViewData extends BaseData{

	private static final long serialVersionUID = -8434658265232145065L;
	
	public ViewData saveState(ViewData user){
		if(user == null){
			user = new ViewData();
		}
		user.id = this.id;
		user.name = this.name;
		return user;
	}
	
	public void recorverFromState(ViewData user){
		if(user == null) return;
		this.id = user.id;
		this.name = user.name;
	}
	
}
