/*
 * Holds one row of the home control list: an integer type code, the object the row shows and, for
 * child rows, a parent object and that parent's index. `HCListAdapter` reads the type to choose
 * the view, casts the object to `HmgDevice` for type 0 or to `HMGObject` for type 2, and for type
 * 2 also uses the parent and index.
 */
package com.sc.netvisionpro.compact.homecontrol;

public class HomeControlItemObj {
	
	private int type;	
	private Object homeControlObj = null;
	private Object fatherObj = null;
	private int fatherIndex;
	
	
	public HomeControlItemObj(){
		
	}
	public HomeControlItemObj(int type,Object homeControlObj){
		this.type=type;
		this.homeControlObj=homeControlObj;
	}
	
	/**
	 * Used for child rows; with the other constructors the parent stays null and `fatherIndex`
	 * stays 0.
	 */
	public HomeControlItemObj(int type , Object homeControlObj , Object fatherObj  , int fatherIndex){
		this.type=type;
		this.homeControlObj=homeControlObj;
		this.fatherObj = fatherObj;
		this.fatherIndex = fatherIndex;
	}
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Object getHomeControlObj() {
		return homeControlObj;
	}
	public void setHomeControlObj(Object homeControlObj) {
		this.homeControlObj = homeControlObj;
	}
	public int getFatherIndex() {
		return fatherIndex;
	}
	public void setFatherIndex(int fatherIndex) {
		this.fatherIndex = fatherIndex;
	}
	public Object getFatherObj() {
		return fatherObj;
	}
	public void setFatherObj(Object fatherObj) {
		this.fatherObj = fatherObj;
	}
	
}
