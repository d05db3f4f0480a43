/*
 * A keyword/value/version triple for one metadata entry. Equality and ordering look only at the
 * keyword. equals compares keywords, and compareTo returns 0 for equal keywords or when this
 * keyword starts with the other's. Otherwise compareTo compares the other's keyword with this one,
 * giving reverse alphabetical order. Both cast their argument without a type check.
 */
package Build390.Metadata;

import java.io.Serializable;

public class MetadataElement implements Cloneable, Comparable, Serializable{
  static final long serialVersionUID = 1111111111111111L;
  private String keyword=null;
  private String value=null;
  private String version=null;
 
 public MetadataElement(String keyword,String value,String version){
  this.keyword=keyword;
  this.value=value;
  this.version=version;
 } 
 public String getKeyword(){
  return keyword;  
 }
 public String getValue(){
  return value;  
 }
 public String getVersion(){
  return version;  
 }
 public void setKeyword(String keyword){
  this.keyword=keyword;
 }
 public void setValue(String value){
  this.value=value;
 }
 public void setVersion(String version){
  this.version=version;
 }

 /**
  * The prefix rule works in one direction only: "DNM1" against "DNM" gives 0, but "DNM" against
  * "DNM1" gives "DNM1".compareTo("DNM"), which is 1.
  */
 public int compareTo(Object obj){
    MetadataElement sm = (MetadataElement) obj;
    int i = sm.getKeyword().compareTo(getKeyword());
    if (i == 0){
        return 0;
    }
    if (getKeyword().startsWith(sm.getKeyword())){
        return 0;
    }
    return i;
 }
 public boolean equals(Object obj){
    MetadataElement sm = (MetadataElement) obj;
    return sm.getKeyword().equals(getKeyword());
 }
 
 public Object clone(){
   return new MetadataElement(getKeyword(),getValue(),getVersion());  
 }
  public String toString(){
    return "MDKeyword="+getKeyword()+", MDValue="+getValue()+", MDVersion="+getVersion()+"\n";
  }
    
  
}
