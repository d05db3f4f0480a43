/*
 * Formats parts as debug text. dumpParts puts one dumpPart line per part between start and end
 * banners. Each line shows the MVS name and class, directory plus name, version and build-off
 * flag. Every part is cast to BuiltPartInfo, so other types throw ClassCastException.
 */
package Build390.Metadata;

import java.util.Collection;
import java.util.Iterator;

/**
 * MetadataDebugHelper formats built parts as text for debug output.
 */
 
 public class  MetadataDebugHelper{
 
public static String dumpParts(String title,Collection parts){
  StringBuffer toStrb=new StringBuffer();
  toStrb.append("<==== Dump parts " + title + " starts ====>\n");
  Iterator iter=parts.iterator();
  while (iter.hasNext()){
    toStrb.append(dumpPart(title,iter.next()));
   }
   toStrb.append("<==== Dump parts " + title + " ends   ====>\n");
  return toStrb.toString(); 
 }
  
public static String dumpPart(String title,Object part){
BuiltPartInfo info=(BuiltPartInfo)part;
return title+ ":" + "MOD.CLASS=" + info.getMVSPartName() + "." + info.getMVSPartClass()  
       + ", CMVC=" + info.getDirectory() + info.getName() + ", VER=" + info.getVersion() 
       + ", I=" + info.isBuildOFF() + "\n";
}
 
}
