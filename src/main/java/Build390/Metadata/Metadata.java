/*
 * Holds an ordered, serializable list of keyword/value/version elements for one part. It can also
 * give the list as a keyword-to-value map, replace elements, and set a value by keyword.
 * indexOfKeyword sorts the list in place before its binary search, so calling it or replaceValue
 * reorders the held elements.
 */
package Build390.Metadata;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Metadata implements Serializable{
  static final long serialVersionUID = 1111111111111111L;
  private Vector metadata=new Vector();

  public Metadata(){
  }

  public void add(String keyword,String value,String version){
    add(new MetadataElement(keyword, value,version));
  }  
  public void add(MetadataElement element){
    metadata.addElement(element);
  }  
  /**
   * When a keyword occurs more than once, later elements overwrite earlier ones, so the map keeps
   * only the last value in list order.
   */
  public Map elementsAsMap(){
    Map elementsMap=new HashMap();
    Iterator iter=getElements().iterator();
    while(iter.hasNext()){
       MetadataElement element=(MetadataElement)iter.next();
       elementsMap.put(element.getKeyword(),element.getValue());
       
       
    }
    return elementsMap;
  }
  /**
   * Returns the backing Vector itself, so callers that add to it, sort it or replace through it
   * change this object.
   */
  public Vector getElements(){
    return metadata;
  }
  
  /**
   * Matching goes through MetadataElement.equals, which compares keywords only, so every element
   * with oldElement's keyword is replaced by newElement.
   */
  public void replaceElement(MetadataElement oldElement,MetadataElement newElement){
     Collections.replaceAll(getElements(),oldElement,newElement);
  }
  /**
   * Sorting first keeps the binary search consistent with MetadataElement.compareTo, which ignores
   * value and also matches a list keyword that starts with the searched one: searching "DNM" may
   * return the index of "DNM1". A negative result means no match.
   */
  public int indexOfKeyword(String keyword,String value){
     Collections.sort(getElements());
     int index=-1;
     index=Collections.binarySearch(getElements(),new MetadataElement(keyword,value,null));  
     return index;
      
    }
  
  /**
   * The value argument does not affect the search. The element the search finds gets the new
   * value, and nothing changes when there is no match.
   */
  public void replaceValue(String keyword,String value){
     int index=indexOfKeyword(keyword,value);
     if(index>=0){
       MetadataElement element=(MetadataElement)getElements().get(index); 
       element.setValue(value);
      }
         
  }
   public String toString(){
    StringBuffer strbuf= new StringBuffer();
    strbuf.append(getElements().toString()+"\n");
    return strbuf.toString();  
   } 
 
}
