/*
 * Serializable holder for one MapLocation, which carries a place's longitude and latitude as
 * strings plus an institution name and a phone number.
 */
package com.neusoft.gopaync.jtjWeb.data;

import java.io.Serializable;

public class MapDTO implements Serializable {
	
	private MapLocation param;

	public MapLocation getParam() {
		return param;
	}

	public void setParam(MapLocation param) {
		this.param = param;
	}
	
	/**
	 * As a non-static inner class, each MapLocation keeps a reference to its enclosing MapDTO,
	 * which Java serialization writes along with it.
	 */
	public class MapLocation implements Serializable {

		private String longitude;
		private String latitude;
		private String institutionName;
		private String tel;
		
		public String getLongitude() {
			return longitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
		public String getLatitude() {
			return latitude;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public String getInstitutionlName() {
			return institutionName;
		}
		public void setInstitutionlName(String institutionName) {
			this.institutionName = institutionName;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		
		
	}
	
}
