/*
 * Holds a build together with the Vector of files to extract for it.
 */
package Build390;

import java.util.Vector;

class extractMember
{
   public MBBuild build;
   public Vector filesToExtract;
   extractMember(MBBuild tempBuild, Vector tempFilesToExtract)
   {
      filesToExtract = tempFilesToExtract;
      build = tempBuild;
   }
}
