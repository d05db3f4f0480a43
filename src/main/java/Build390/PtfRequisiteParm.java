/*
 * Holds the PTF name, its release and four separate lists of requisite strings labelled PRE, REQ,
 * COR and IFR. The add methods skip a value already in that list, while the index-based get, set
 * and del methods pass Vector's out-of-range exceptions through. The getters return the live
 * vectors, so changes made by callers act on this object. getAllReqs flattens all four lists into
 * one tagged list.
 */
package Build390;

import java.util.Vector;

/**
 * Holds the requisites of a PTF: lists of PRE, REQ, COR and IFR
 * entries, together with the PTF name and its release.
 */
public class PtfRequisiteParm {
	private String ptf = null;
	private String release = null;
	private Vector preVect = new Vector();
	private Vector reqVect = new Vector();
	private Vector corVect = new Vector();
	private Vector ifrVect = new Vector();
	
	public PtfRequisiteParm(String ptf,String release) {		
		this.ptf = ptf;
		this.release = release;
	}
	
	/**
	 * @return true if none of the requisite lists has an entry
	 */
	public boolean isEmpty() {
		boolean isEmpty = true;
		// True when any list has an entry; the next line inverts it. With one COR entry, this
		// gives true and the method returns false.
		isEmpty = (preVect.size() > 0)|(reqVect.size() > 0)|(corVect.size()> 0)|(ifrVect.size() > 0);
		isEmpty=isEmpty?false:true;
		return isEmpty;
	}
	
	public String getPtf() {
		return ptf;
	}
	
	public void setPtf(String ptf) {
		this.ptf = ptf;
	}
	
	public String getRelease() {		
		return release;
	}
	
	public void setRelease(String release) {
		this.release = release;
	}
	
	/**
	 * Returns the held vector itself, so edits made through it change this object.
	 */
	public Vector getPres() {
		return preVect;
	}	

	/**
	 * Stores the given vector as is, so it may hold duplicates or non-String values that addPre
	 * would never have allowed.
	 */
	public void setPres(Vector preVect) {
		this.preVect = preVect;
	}
	
	public String getPre(int index) {
		// Throws ClassCastException if a non-String entry was supplied through setPres.
		return (String)preVect.get(index);
	}

	public void setPre(int index,String pre) {
		preVect.set( index,pre);
	}

	public void addPre(String pre) {		
		// The duplicate test uses equals, so adding "X" twice leaves a single "X".
		if (!preVect.contains(pre)) 
			preVect.add(pre);		
	}
	
	public void delPre(int index) {
		preVect.removeElementAt(index);
	}
	
	public void delPre(String pre) {
		// Removes only the first equal entry and does nothing if there is none.
		preVect.remove(pre);
	}

	public Vector getReqs() {
		return reqVect;
	}	

	public void setReqs(Vector reqVect) {
		this.reqVect = reqVect;
	}
	
	public String getReq(int index) {
		return (String)reqVect.get(index);
	}

	public void setReq(int index,String req) {
		reqVect.set( index,req);
	}

	public void addReq(String req) {		
		if (!reqVect.contains(req)) 
			reqVect.add(req);		
	}
	
	public void delReq(int index) {
		reqVect.removeElementAt(index);
	}
	
	public void delReq(String req) {
		reqVect.remove(req);
	}
	
	public Vector getCors() {
		return corVect;
	}	

	public void setCors(Vector corVect) {
		this.corVect = corVect;
	}
	
	public String getCor(int index) {
		return (String)corVect.get(index);
	}

	public void setCor(int index,String Cor) {
		corVect.set( index,Cor);
	}

	public void addCor(String Cor) {		
		if (!corVect.contains(Cor)) 
			corVect.add(Cor);		
	}
	
	public void delCor(int index) {
		corVect.removeElementAt(index);
	}
	
	public void delCor(String cor) {
		corVect.remove(cor);
	}

	public Vector getIfrs() {
		return ifrVect;
	}	

	public void setIfrs(Vector ifrVect) {
		this.ifrVect = ifrVect;
	}
	
	public String getIfr(int index) {
		return (String)ifrVect.get(index);
	}

	public void setIfr(int index,String ifr) {
		ifrVect.set( index,ifr);
	}

	public void addIfr(String ifr) {		
		if (!ifrVect.contains(ifr)) 
			ifrVect.add(ifr);		
	}
	
	public void delIfr(int index) {
		ifrVect.removeElementAt(index);
	}
	
	public void delIfr(String ifr) {
		ifrVect.remove(ifr);
	}
	
	// All requisites as strings, each prefixed with its type.
	public Vector getAllReqs() {
		Vector vect = new Vector();
		// The output keeps the order PRE, REQ, COR, then IFR; with pre "A" and ifr "B" it is ["PRE
		// A", "IFR B"].
		for (int i = 0; i != preVect.size(); i++)
			vect.add("PRE "+preVect.get(i));
		for (int i = 0; i != reqVect.size(); i++)
			vect.add("REQ "+reqVect.get(i));
		for (int i = 0; i != corVect.size(); i++)
			vect.add("COR "+corVect.get(i));
		for (int i = 0; i != ifrVect.size(); i++)
			vect.add("IFR "+ifrVect.get(i));
		
		return vect;
	}
	
}
