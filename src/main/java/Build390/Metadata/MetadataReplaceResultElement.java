/*
 * Records one replacement on a part: the part name and the prior element, given at construction,
 * plus the replacing element, set later with setNewElement. Either element may be null, and
 * toString shows a missing one as an empty string.
 */
package Build390.Metadata;

import java.io.Serializable;

public class MetadataReplaceResultElement implements  Serializable{
  static final long serialVersionUID = 1111111111111111L;
  private String partName=null;
  private MetadataElement oldElement=null;
  private MetadataElement newElement=null;
  
  public MetadataReplaceResultElement(String partName,MetadataElement oldElement){
    this.partName=partName;
    this.oldElement=oldElement;  
  }
  public String getPartName() {
    return partName;
  }
  public MetadataElement getOldElement() {
    return oldElement;
  }
  public void setNewElement(MetadataElement newElement){
    this.newElement=newElement;  
  }
  public MetadataElement getNewElement() {
    return newElement;
  }
  public String toString(){
    return "Replaced Part:" + getPartName() + ", Old Value:" + (getOldElement()!=null?getOldElement().toString():"") + ", New Value:" +(getNewElement()!=null?getNewElement().toString():"");
  }
  
  
}
