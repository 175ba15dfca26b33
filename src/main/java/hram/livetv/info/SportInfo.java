/*
 * Holds one sport: a record id that stays -1 until set, the sport's id, and its name, which is
 * empty until set.
 */
package hram.livetv.info;

public class SportInfo {
	
	private int _id = -1;
	private int sport_id;
	private String sport = "";
	
	public void set_id(int _id){
		this._id  = _id;
	}
	
	public void setSport_id(int sport_id){
		this.sport_id = sport_id;
	}
	
	public int getSport_id(){
		return sport_id;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}
}
