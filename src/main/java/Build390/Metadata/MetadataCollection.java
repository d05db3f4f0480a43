/*
 * Maps a part key (directory plus name, from getKey) to a PartElement that pairs the part's
 * MBPartInfo with Metadata built from a plain map. add keeps the first entry for a key, and
 * replace removes the entry and re-adds it to overwrite. In batch mode, set by
 * configureBatchMetadata or configureBatchPart, get returns the batch part's metadata for any name
 * and getPartsMap leaves the batch part out, so one metadata set serves all other parts. get in
 * batch mode expects an entry under the batch part's key to exist already.
 */
package Build390.Metadata;

import Build390.LibraryRMI.RemoteTrace;
import Build390.LibraryRMI.RemoteTraceable;
import Build390.MBPartInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MetadataCollection implements RemoteTraceable, Serializable{
 static final long serialVersionUID = 1111111111111111L;
  private Map metadataMap=new HashMap();
  private RemoteTrace trace;
  
  private MBPartInfo batchPart=null;
  private boolean useBatchMetadata=false;
  
   /**
    * No separator is inserted: directory "src/" with name "a.c" gives "src/a.c", and a null
    * directory gives just "a.c".
    */
   public static String getKey(MBPartInfo info) {
        String dir=info.getDirectory();
        String path=info.getName();
        String key=dir!=null?dir+path:path;
        return key;
    }   

  /**
   * Turns on batch mode, records the part and stores its metadata, so later get calls return this
   * metadata whatever name is passed.
   */
  public void configureBatchMetadata(MBPartInfo partInfo,Map metadata){
   useBatchMetadata=true;
   batchPart=partInfo; 
   add(batchPart,metadata);
  }
  /**
   * Unlike configureBatchMetadata this stores no metadata, so an entry for this part's key must be
   * added before get is called.
   */
  public void configureBatchPart(MBPartInfo partInfo){
   batchPart=partInfo; 
   useBatchMetadata=true;
   
  }
  public void unsetBatchMetadata(){
   useBatchMetadata=false;   
  }
  
  boolean useBatchMetadata(){
   return useBatchMetadata;   
  }
  MBPartInfo getBatchPart(){
   return batchPart;   
  }

  /**
   * A Vector value gives one element per string, all under the same keyword; other values are cast
   * to String. For example, {"DNM" -> ["A","B"]} gives two DNM elements. A null map yields empty
   * Metadata.
   */
  Metadata importMap(Map metadataMap){
   Metadata metadata=new Metadata();
   if(metadataMap!=null){
     Iterator iter=metadataMap.entrySet().iterator();  
       while(iter.hasNext()){
         Map.Entry entry= (Map.Entry)iter.next();
         String key=(String)entry.getKey(); 
         
         if(entry.getValue() instanceof Vector){
            Vector tempVector=(Vector)entry.getValue();
            Iterator titer=tempVector.iterator();
             while(titer.hasNext()){
                String value=(String)titer.next();
                metadata.add(new MetadataElement(key,value,null));
               }
             continue;
            }
           String value=(String)entry.getValue();
           metadata.add(new MetadataElement(key,value,null));
        }
    }
  return metadata;  
 }
  
  public Map getDataMap(){
    return metadataMap;
   }
  
   /**
    * When the key is already present the new metadata is dropped; replace is the way to overwrite.
    */
   public void add(MBPartInfo partInfo,Map metadata){
    PartElement partElement=new PartElement(partInfo,importMap(metadata));   
    String key =getKey(partElement.getPart());
    if(!getDataMap().containsKey(key)){
      getDataMap().put(key,partElement)  ; 
     }
   }
   
   /**
    * partName must be a key in getKey form. Outside batch mode, an unknown name returns null from
    * the map and the call throws NullPointerException.
    */
   public Metadata get(String partName){
    if(useBatchMetadata()) return ((PartElement)getDataMap().get(getKey(getBatchPart()))).getMetadata();
    return  ((PartElement)getDataMap().get(partName)).getMetadata();
   }
   
   /**
    * Does nothing when the part has no entry, so it cannot add a new part.
    */
   public void replace (MBPartInfo info,Map metadata) {
      String key=getKey(info);
      if(getDataMap().containsKey(key)){
         getDataMap().remove(key);
         add(info,metadata);
        }
   }

   /**
    * Each lookup goes through get, so in batch mode every key yields the same Metadata object and
    * the set ends up with one member.
    */
   public Set asSet(){
    Set metadataSet= new HashSet();
    Iterator iter=getDataMap().entrySet().iterator();
      while(iter.hasNext()){
        Map.Entry entry= (Map.Entry)iter.next();
        metadataSet.add(get((String)entry.getKey()));
        
       }
       return metadataSet; 
   }
   
   
   public MBPartInfo getPart(String partName){
     if(getDataMap().containsKey(partName))
       return  ((PartElement)getDataMap().get(partName)).getPart();
      else return null;
    }
   
   /**
    * Uses get, so in batch mode every key is checked against the batch metadata and the first key
    * met in HashMap order is returned. contains matches by keyword only.
    */
   public MBPartInfo getPartAtElement(MetadataElement element){
     Iterator iter=getDataMap().keySet().iterator();
       while(iter.hasNext()){
         String partName=(String)iter.next();
         Metadata metadata=get((String)partName);
         if(metadata.getElements().contains(element))
           return  ((PartElement)getDataMap().get(partName)).getPart();
          }
    return null;    
   }
   
   /**
    * In batch mode the batch part's own entry is skipped, so only the parts its metadata applies
    * to are returned.
    */
   public Map getPartsMap(){
    Map partsMap=new HashMap();
      Iterator iter=getDataMap().keySet().iterator();
        while(iter.hasNext()){
          String name=(String)iter.next();  
          if(useBatchMetadata()){
             if(!name.equals(getKey(getBatchPart())))
                  partsMap.put(name,getPart(name));
          }
          else
          partsMap.put(name,getPart(name));
        }
    return partsMap;    
   }
   public RemoteTrace getTrace(){
        // Created on first use.
        if(trace==null)trace=new RemoteTrace();
        return trace;
   } 
    /**
     * Value type of the data map, pairing a part with its imported Metadata.
     */
    private class PartElement implements Serializable{
     static final long serialVersionUID = 1111111111111111L;
    private MBPartInfo info;
    private Metadata metadata;
    
    private PartElement(MBPartInfo info,Metadata metadata){
     this.info=info;
     this.metadata=metadata;   
    }
    private MBPartInfo getPart(){
      return info; 
    }
    private Metadata getMetadata(){
     return metadata;   
    }
    
    public String toString(){
      return "Part=" + getPart().toString() + ",Metadata=" + getMetadata().toString();
    }
    
   }
  

}
