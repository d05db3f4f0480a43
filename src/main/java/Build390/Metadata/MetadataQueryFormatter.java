/*
 * Builds SQL text fragments from parts and their metadata: quoted part-name lists, version id
 * lists, and tuples of (version, CURRENT TIMESTAMP, keyword, value). Each metadata element gets
 * one tuple per version id. Keywords are upper-cased, and values and keywords pass through
 * SQLUtilities.padWithQuotes before being wrapped in single quotes. Version ids come from
 * BuiltPartInfo.getVersionIds, or from the single getVersion value for other parts. Pieces are
 * joined with ", ", and trimEndingComma cuts a comma left at the end by skipped entries.
 */
package Build390.Metadata;

import Build390.LibraryRMI.SQLUtilities;
import Build390.MBPartInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MetadataQueryFormatter{
    /**
     * Null and blank ids are skipped. For example, {"12","","7"} with quotes gives "'12', '7'" in
     * set iteration order.
     */
    private static final String appendVersions(Set versionsSet,boolean isEncloseQuotes){
        StringBuffer versionIdsBuffer=new StringBuffer();
        Iterator iter=versionsSet.iterator();
        while(iter.hasNext()){
          String singleVersionId=(String)iter.next(); 
          if(singleVersionId!=null && singleVersionId.trim().length()>0){
             // The separator is written before each non-blank id after the first, so blank ids
             // leave no dangling ", ".
             if(versionIdsBuffer.length()>0) versionIdsBuffer.append(", ");
             if(isEncloseQuotes)
             versionIdsBuffer.append("'"+SQLUtilities.padWithQuotes(singleVersionId)+"'");
               else
             versionIdsBuffer.append(singleVersionId);      
                
            }
         }
     return versionIdsBuffer.toString();   
    }
    /**
     * An element that yields no tuples (its part has no version ids) adds no text. The separator
     * is written whenever more elements follow.
     */
    private static String getSingleCommaSeparatedMetadata(MBPartInfo info,Metadata metadataToUpdate){
           StringBuffer metadataSingleInsertCommand=new StringBuffer();
           if(!metadataToUpdate.getElements().isEmpty()){
                Iterator metadataElements=metadataToUpdate.getElements().iterator();
                while(metadataElements.hasNext()){
                    MetadataElement metadataElement=(MetadataElement)metadataElements.next();
                    String singleMetadataElementInsert=getSingleCommaSeparatedMetadataElement(info,metadataElement);
                    if(singleMetadataElementInsert.trim().length()>0){
                       metadataSingleInsertCommand.append(singleMetadataElementInsert);
                       if(metadataElements.hasNext())
                         metadataSingleInsertCommand.append(", ");
                      }

                }
            }
       return metadataSingleInsertCommand.toString();    
    }
    /**
     * For example, versions {"5","9"} with keyword "dnm" and value "X" give "(5, CURRENT
     * TIMESTAMP,'DNM','X'), (9, CURRENT TIMESTAMP,'DNM','X')" in set order. The version id goes in
     * unquoted. A part with no version ids gives "".
     */
    private static String getSingleCommaSeparatedMetadataElement(MBPartInfo info,MetadataElement metadataElement){
        StringBuffer metadataElementSingleInsertCommand=new StringBuffer();
        String paddedValue=SQLUtilities.padWithQuotes(metadataElement.getValue());
        String paddedKeyword=SQLUtilities.padWithQuotes(metadataElement.getKeyword().toUpperCase());
        Set versionsSet=makeVersionIdAsSet(info);
        if(versionsSet!=null){
           Iterator iter=versionsSet.iterator();
           while (iter.hasNext()){
                 String singleVersion=(String)iter.next();
                 if(singleVersion!=null && singleVersion.trim().length()>0){
                  if(metadataElementSingleInsertCommand.length()>0)
                    metadataElementSingleInsertCommand.append(", ");
                  metadataElementSingleInsertCommand.append("("+singleVersion+", CURRENT TIMESTAMP,'"+paddedKeyword+"','"+paddedValue+"')");
                  }
           }
        }
   return metadataElementSingleInsertCommand.toString(); 
    }
    /**
     * Returns null when a non-built part has no non-blank version, which is why callers check for
     * null. A BuiltPartInfo's set is returned as it comes.
     */
    private final static Set makeVersionIdAsSet(MBPartInfo info){
        Set versionsSet=null;
        if(info instanceof BuiltPartInfo)
            versionsSet=((BuiltPartInfo)info).getVersionIds();
          else {
             if(info.getVersion()!=null && info.getVersion().trim().length()>0){
                 versionsSet=new HashSet();
                 versionsSet.add(info.getVersion());
             }
         }
         return versionsSet;
    }    
    /**
     * Acts only when the trimmed text ends with a comma, and cuts from the last comma to the end:
     * "a, b, " becomes "a, b".
     */
    private final static String trimEndingComma(StringBuffer commandBuffer){
        if(commandBuffer.toString().trim().endsWith(",")){
            int lastIndexOfComma=commandBuffer.toString().lastIndexOf(",");
            commandBuffer.delete(lastIndexOfComma,commandBuffer.length());
           }
        return commandBuffer.toString();     
    }

    /**
     * Only the map values are used. Directory and name are joined, a leading "/" is dropped, and
     * the result is escaped and quoted: "/src/" with "x.c" gives 'src/x.c'.
     */
    public final static String formattedPartNames(Map partsMap){
        StringBuffer names=new StringBuffer();
        Iterator iter=partsMap.entrySet().iterator();
            while(iter.hasNext()){
              names.append("'");
              MBPartInfo info=(MBPartInfo)((Map.Entry)iter.next()).getValue();
              String dir=info.getDirectory();
              String fileName=info.getName();
              if(dir!=null){
                 fileName=dir+fileName;
               }
              if(fileName.startsWith("/"))
               fileName=fileName.substring(1);  
              names.append(SQLUtilities.padWithQuotes(fileName));
              names.append("'");
              if(iter.hasNext())
                names.append(", ");
            }
      return names.toString();
   }
    
    public final static String formattedVersionIds(Map partsMap,boolean isEncloseQuotes){
        return formattedVersionIds(partsMap.keySet(),partsMap,isEncloseQuotes);
    }
    
    /**
     * Names are looked up in partsMap, and parts with no version ids add nothing to the list.
     */
    public final static String formattedVersionIds(Set partNames,Map partsMap,boolean isEncloseQuotes){
            StringBuffer versionids=new StringBuffer();
            Iterator iter=partNames.iterator();
            while(iter.hasNext()){
              MBPartInfo info=(MBPartInfo)partsMap.get((String)iter.next());
              Set versionsSet=makeVersionIdAsSet(info);
              if(versionsSet!=null){
                 String singleVersionAppend=appendVersions(versionsSet,isEncloseQuotes);
                 if(singleVersionAppend!=null && singleVersionAppend.trim().length()>0){
                   versionids.append(singleVersionAppend);
                   if(iter.hasNext())
                     versionids.append(", ");
                 }
                }  
            }
     return trimEndingComma(versionids);
   }
   /**
    * Walks getPartsMap, which leaves out the batch part in batch mode, and fetches each part's
    * metadata with the same key getKey builds. In batch mode that fetch returns the batch metadata
    * for every part. Parts with empty metadata are skipped. replaceDistributionNameWith can add
    * and change elements in the collection's own Metadata and sort it.
    */
   public final static String formattedMetadata(MetadataCollection partsHolder){
        StringBuffer metadataInsertCommand=new StringBuffer();
        Iterator iter=partsHolder.getPartsMap().entrySet().iterator();
        while(iter.hasNext()){
          MBPartInfo info=(MBPartInfo)((Map.Entry)iter.next()).getValue();
          Metadata metadataToUpdate=partsHolder.get(info.getDirectory()!=null?info.getDirectory()+info.getName():info.getName());
          if(!metadataToUpdate.getElements().isEmpty()){
            metadataToUpdate=replaceDistributionNameWith(info,metadataToUpdate);  
            String singleMetadataString=getSingleCommaSeparatedMetadata(info,metadataToUpdate);
             if(singleMetadataString!=null && singleMetadataString.trim().length()>0){
                 metadataInsertCommand.append(singleMetadataString);
                 if(iter.hasNext())
                    metadataInsertCommand.append(", ");
                 }
          }

        }
       return trimEndingComma(metadataInsertCommand);

    }
    /**
     * Builds tuples from each result's old element, not its new one, against the part named in the
     * result. Results without an old element are skipped.
     */
    public final static String formattedMetadataElements(MetadataCollection partsHolder,MetadataReplaceResults results){
         StringBuffer metadataInsertCommand=new StringBuffer();
         Map partsMap=partsHolder.getPartsMap();
         Iterator iter=results.getResults().iterator();
         while(iter.hasNext()){
             MetadataReplaceResultElement resultElement=(MetadataReplaceResultElement)iter.next();
             MBPartInfo info=(MBPartInfo)partsMap.get(resultElement.getPartName());
             MetadataElement replacingElement=resultElement.getOldElement();
             if(replacingElement!=null){
               String singleMetadataElementInsert=getSingleCommaSeparatedMetadataElement(info,replacingElement);
               if(singleMetadataElementInsert!=null && singleMetadataElementInsert.trim().length()>0){
                  metadataInsertCommand.append(singleMetadataElementInsert); 
                  if(iter.hasNext())
                     metadataInsertCommand.append(", ");
                  }
             }
         }
       return trimEndingComma(metadataInsertCommand);

    }

    /**
     * Only a BuiltPartInfo is changed, and a null distribution name counts as "". If the prefix
     * search for "DNM" finds nothing and the name is not blank, a "DNM1" element holding the name
     * is added. Then whatever element a second "DNM" search finds gets the name as its value. For
     * example, metadata without any DNM and distribution name "ABC" gains DNM1=ABC, and the second
     * search can match that element through the prefix rule.
     */
    public final static Metadata replaceDistributionNameWith(MBPartInfo info, Metadata metadataToUpdate ){
        final String SUFFIX="1";
        if(info instanceof BuiltPartInfo){
            String distName=((BuiltPartInfo)info).getDistributionName()!=null? ((BuiltPartInfo)info).getDistributionName():"";
            //check if old dnm or both old and new dnm exists
            int index=metadataToUpdate.indexOfKeyword("DNM", distName);  
            if( index<0 &distName.trim().length()>0)
                metadataToUpdate.add("DNM"+SUFFIX,distName,"");           
           metadataToUpdate.replaceValue("DNM",distName);
        }
        return metadataToUpdate;
    }   

}
