/*
 * Mutable holder for one show. ShowsProviderUtils declares methods that build it from JSON and
 * turn it into ContentValues for the shows table.
 */
package hram.livetv.info;

public class ShowInfo {
	
	/**
	 * Both ids default to -1 rather than 0. The other numeric fields default to 0.
	 */
	private int _id = -1;
	private int id = -1;
	private int sport_id;
	/**
	 * title and sport default to the empty string. competition and lng stay null until they are
	 * set.
	 */
	private String title = "";
	private long datetime;
	private long actiontime;
	private String sport = "";
	private String competition;
	/**
	 * Defaults to the literal name "no_icon" rather than null, so callers of getIcon get a
	 * non-null value unless one is set explicitly.
	 */
	private String icon = "no_icon";
	private int livetextUserId;
	private String lng;
	
	public void set_id(int _id){
		this._id  = _id;
	}
	
	public int get_id(){
		return _id;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public void setSport_id(int sport_id){
		this.sport_id = sport_id;
	}
	
	public int getSport_id(){
		return sport_id;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}
	
	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public long getActiontime() {
		return actiontime;
	}

	public void setActiontime(long actiontime) {
		this.actiontime = actiontime;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getCompetition() {
		return competition;
	}

	public void setCompetition(String competition) {
		this.competition = competition;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getLivetextUserId() {
		return livetextUserId;
	}

	public void setLivetextUserId(int livetextUserId) {
		this.livetextUserId = livetextUserId;
	}
	
	public void setLng(String lng){
		this.lng = lng;
	}
	
	public String getLng(){
		return lng;
	}
}
