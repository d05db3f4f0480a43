/*
 * Emails the owners of library parts whose metadata was replaced, inserted or updated. Each of the
 * three notify methods builds a SQL query with the same shape from the version ids of the affected
 * parts and runs it on the shared connection. It then sends one message per returned row and
 * records each message in the holder's trace. The release, family name and connection given to the
 * constructor are shared by all three methods.
 */
package Build390.LibraryRMI;

import Build390.Metadata.Mainframe.MetadataSettings;
import Build390.Metadata.MetadataCollection;
import Build390.Metadata.MetadataElement;
import Build390.Metadata.MetadataQueryFormatter;
import Build390.Utilities.EmailClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CMVCEmailNotifierDBHelper 
{

	/**
	 * Used only to create statements; this class does not close the connection itself.
	 */
	private Connection con; 
	/**
	 * Becomes the local part of every sender address, followed by "@" and the
	 * java.rmi.server.hostname system property.
	 */
	private String familyName;
	/**
	 * Appended as an "in release" line to the body of every message.
	 */
	private String release;
	
	public CMVCEmailNotifierDBHelper(String release,
									 String familyName,
									 Connection con)
	{
		this.con=con;
		this.release=release;
		this.familyName=familyName;
	}

	/**
	 * The query is a UNION. The first branch returns pathname, address and versionSID from
	 * ChangeView for the given version ids. The second branch takes the same columns from Files,
	 * Path and Versions, but only for pathnames that ChangeView did not return, so each path's
	 * owners come from one source. The version list comes from the keys of replacedPartsMap,
	 * looked up against the holder's parts map.
	 */
	public boolean notifyReplacedPartsOwner(String[] searchAndReplaceCriteriaString,
										 Map 		replacedPartsMap,
										 MetadataCollection holder)
	throws SQLException
	{

		// find userids that have to be emailed
		String usersToEmailQuery = new StringBuffer()
				.append("SELECT DISTINCT c.pathName, u.address, c.versionSID FROM Users u, ChangeView c WHERE CHAR(c.versionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(replacedPartsMap.keySet(),holder.getPartsMap(),true))
		  		.append(") and c.userid=u.id ")
				.append("UNION ")
				.append("SELECT DISTINCT P.Name, u1.address, V.SID FROM Users u1, Files F, Path P, Versions V ")
				.append("WHERE CHAR(F.nuVersionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(replacedPartsMap.keySet(),holder.getPartsMap(),true))
				.append(") and P.id=F.nuPathId and CHAR(V.id)=CHAR(F.nuVersionId) and  V.userid=u1.id and P.Name NOT IN ")
				.append("(SELECT DISTINCT c.pathName FROM Users u, ChangeView c ")
				.append("WHERE CHAR(c.versionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(replacedPartsMap.keySet(),holder.getPartsMap(),true))
		  		.append(") and c.userid=u.id)")
				.toString();
        // The statement and result set are closed only after the loop ends normally.
        Statement   userEmailStatement = con.createStatement();
        ResultSet   usersResultSet     =userEmailStatement.executeQuery( usersToEmailQuery);

        // The array must hold at least two entries: the search criteria at index 0 and the
        // replacement at index 1. Both appear only as text in the message body.
        String criteria   = searchAndReplaceCriteriaString[0];
        String replace    = searchAndReplaceCriteriaString[1];
        String onePart;
        String oneVersionSID;
        String oneEmail;
        String oneVersion;
            
        // Each row produces a separate message to a single address. For example, if ChangeView
        // links path a.c to two users, two emails are sent, each listing the same metadata lines.
        while (usersResultSet.next())
        {
            onePart       = usersResultSet.getString(1);
            oneEmail      = usersResultSet.getString(2);
            oneVersionSID = usersResultSet.getString(3);
            // Relies on every pathname returned by the query being a part in the holder. It uses
            // that part's version rather than a value from the database row.
            oneVersion    = holder.getPart(onePart).getVersion();
            Vector destinationVector=new Vector();
            destinationVector.addElement(oneEmail);
            
        	EmailClient mail = new EmailClient();
        	mail.setMailFromHost("CMVCServer");
        	mail.setMailToVector(destinationVector);
        	// With familyName "fam" and the hostname property "host1", the sender is "fam@host1".
        	// If the property is unset, System.getProperty returns null and StringBuffer appends
        	// the text "null".
        	mail.setMailFromUserName(
                new StringBuffer().append(familyName).append("@")
                                  .append(System.getProperty("java.rmi.server.hostname")).toString());
            mail.setSubject(new StringBuffer().append("Metadata replaced  for the following part ")
                                              .append(onePart).toString());
            mail.addContent(new StringBuffer().append("\nMetadata replaced for the following criteria:")
                                              .append(criteria).toString());
            mail.addContent(new StringBuffer().append("\nwith ").append(replace).append("\n").toString());
            mail.addContent("_____________________________________________________________________\n");
            mail.addContent("Library Pathname  Version   VersionSID MetadataKeyword MetadataValue \n");
            mail.addContent("_____________________________________________________________________\n");

            Set			 			metadataElementSet;
            MetadataElement 		melement;
            Iterator				iterb;

            // The map is keyed by pathname, and each value is a Set of MetadataElement. Each
            // element adds one body line showing the part, version, SID, keyword and value.
            metadataElementSet  = (Set) replacedPartsMap.get(onePart);
	        iterb  			    = metadataElementSet.iterator();

        	while (iterb.hasNext() )
	   		{
				melement 		 = (MetadataElement)  iterb.next();

				// Column spacing is fixed by literal blanks, so long names shift the later
				// columns.
				mail.addContent( new StringBuffer().append(" ").append(onePart).append("     ")
                                                   .append(oneVersion ).append("  ")
												   .append(oneVersionSID).append("        ")
                                                   .append(melement.getKeyword()).append("              ")
                                                   .append(SQLUtilities.padWithQuotes(melement.getValue()))
												   .toString());
			}

            mail.addContent( new StringBuffer().append("in release ").append(release).toString());
            mail.addContent( "_____________________________________________________________________\n");
            mail.sendEmail();
            // The rendered message is stored in the trace only after sendEmail returns.
            holder.getTrace().store("Email executed successfully.", mail.toString());
        }

        usersResultSet.close();
        userEmailStatement.close();
		// Returns true whenever the method completes. Query failures reach the caller as
		// SQLException.
		return true;
	}

	/**
	 * Works like notifyReplacedPartsOwner but takes no criteria. The version ids and metadata
	 * lines come from insertedPartsMap, and the body states that the insert happened during a find
	 * and replace operation.
	 */
	public boolean notifyInsertedPartsOwner(Map	 	insertedPartsMap,
										 MetadataCollection holder)
	throws SQLException
	{

		// find userids that have to be emailed
		String usersToEmailQuery = new StringBuffer()
				.append("SELECT DISTINCT c.pathName, u.address, c.versionSID FROM Users u, ChangeView c WHERE CHAR(c.versionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(insertedPartsMap.keySet(),holder.getPartsMap(),true))
		  		.append(") and c.userid=u.id ")
				.append("UNION ")
				.append("SELECT DISTINCT P.Name, u1.address, V.SID FROM Users u1, Files F, Path P, Versions V ")
				.append("WHERE CHAR(F.nuversionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(insertedPartsMap.keySet(),holder.getPartsMap(),true))
				.append(") and P.id=F.nuPathId and CHAR(V.id)=CHAR(F.nuVersionId) and  V.userid=u1.id and P.Name NOT IN ")
				.append("(SELECT DISTINCT c.pathName FROM Users u, ChangeView c ")
				.append("WHERE CHAR(c.versionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(insertedPartsMap.keySet(),holder.getPartsMap(),true))
		  		.append(") and c.userid=u.id)")
				.toString();
		Statement   		userEmailStatement	= con.createStatement();
		ResultSet   		usersResultSet  	= userEmailStatement.executeQuery( usersToEmailQuery);
		String 	            onePart, oneVersionSID, oneEmail, oneVersion;
		Vector				destinationVector; 
		EmailClient 		mail;
		Set					metadataElementSet;
		Iterator			iterb;
		MetadataElement 	melement;
		
		while (usersResultSet.next() )
		{
			onePart       = usersResultSet.getString(1);
			oneEmail  	  = usersResultSet.getString(2);
            oneVersionSID = usersResultSet.getString(3);
            oneVersion    = holder.getPart(onePart).getVersion();
 			destinationVector=new Vector();
			destinationVector.addElement(oneEmail);

            mail=new EmailClient();
			mail.setMailFromHost("CMVCServer");
			mail.setMailToVector(destinationVector);
           	mail.setMailFromUserName(new StringBuffer().append(familyName).append("@")
                                                       .append(System.getProperty("java.rmi.server.hostname"))
                                                       .toString());
			mail.setSubject(new StringBuffer().append("Metadata inserted  for the following part ")
                                              .append(onePart).toString());
			mail.addContent("\nMetadata inserted for the following part  ");
			mail.addContent("\nduring a find and replace operation\n");
			mail.addContent("_____________________________________________________________________\n");
			mail.addContent("Library Pathname  Version   VersionSID MetadataKeyword MetadataValue \n");
     		mail.addContent("_____________________________________________________________________\n");

			metadataElementSet  = (Set) insertedPartsMap.get(onePart);
	        iterb  			    = metadataElementSet.iterator();

			while (iterb.hasNext() )
	   		{
				melement = (MetadataElement)  iterb.next();

				mail.addContent( new StringBuffer().append(" ").append(onePart).append("     ")
                                                   .append(oneVersion ).append("  ")
												   .append(oneVersionSID).append("        ")
                                                   .append(melement.getKeyword()).append("              ")
                                                   .append(SQLUtilities.padWithQuotes(melement.getValue()))
												   .toString());
			}		
        	
			mail.addContent( new StringBuffer().append("in release ").append(release).toString());
			mail.addContent( "_____________________________________________________________________\n");
			mail.sendEmail();
		    // Unlike the other two methods, this one also prints each message to standard output.
		    System.out.println(mail.toString());
            
            holder.getTrace().store("Email executed successfully.", mail.toString());

    	}

        usersResultSet.close();
        userEmailStatement.close();
		return true;
	}

	/**
	 * Takes no map of changed parts. The version list is built from every part in the holder's
	 * parts map, so every owner found for those parts gets a message. Each body names the part and
	 * then its full metadata, rather than one line per changed element.
	 */
	public boolean notifyUpdatedPartsOwner(MetadataCollection holder)
	throws SQLException
	{	
		String usersToEmailQuery;
		Statement userEmailStatement = con.createStatement();
		Map		  partsMap		 = holder.getPartsMap();
		// This call uses the formattedVersionIds overload that takes the whole parts map, not a
		// key set plus the map.
		usersToEmailQuery=new StringBuffer()
				.append("SELECT DISTINCT c.pathName, u.address, c.versionSID FROM Users u, ChangeView c WHERE CHAR(c.versionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(partsMap,true))
 		  		.append(") and c.userid=u.id ")
				.append("UNION ")
				.append("SELECT DISTINCT P.Name, u1.address, V.SID FROM Users u1, Files F, Path P, Versions V ")
				.append("WHERE CHAR(F.nuversionid) in (")
				.append(MetadataQueryFormatter.formattedVersionIds(partsMap,true))
				.append(") and P.id=F.nuPathId and CHAR(V.id)=CHAR(F.nuVersionId) and  V.userid=u1.id and P.Name NOT IN  ")
				.append("(SELECT DISTINCT c.pathName FROM Users u, ChangeView c ")
				.append("WHERE CHAR(c.versionid) in (").append(MetadataQueryFormatter.formattedVersionIds(partsMap,true))
				.append(") and c.userid=u.id)")
				.toString();
		ResultSet   usersResultSet   = userEmailStatement.executeQuery( usersToEmailQuery);
		
		String 				onePart, oneVersionSID, oneEmail, oneVersion;
		Vector				destinationVector; 
		EmailClient 		mail;
				
		while (usersResultSet.next() )
		{
		        onePart       	= usersResultSet.getString(1);
			oneEmail  	  	= usersResultSet.getString(2);
			oneVersionSID	= usersResultSet.getString(3);
		        oneVersion      = holder.getPart(onePart).getVersion();
			destinationVector=new Vector();
		       		       	
			destinationVector.addElement(oneEmail);
	       	mail=new EmailClient();
	       	mail.setMailFromHost("CMVCServer");
	       	mail.setMailToVector(destinationVector);
			mail.setMailFromUserName(new StringBuffer().append(familyName).append("@")
                                                       .append(System.getProperty("java.rmi.server.hostname"))
                                                       .toString());
	       	mail.setSubject(new StringBuffer().append("Metadata updated for the following part ")
                                              .append(onePart).toString());
	       	mail.addContent("Metadadata updated for the following files: ");
	       	mail.addContent("____________________________________________________________\n");
	 		mail.addContent("Library Pathname             Version            VersionSID  \n");
	   		mail.addContent("____________________________________________________________\n");
	       	mail.addContent(new StringBuffer().append(" ").append(onePart).append("                   ")
                                              .append(oneVersion).append("              ")
                                              .append(oneVersionSID).toString());
		    mail.addContent(new StringBuffer().append("in release ").append(release).toString());
		    mail.addContent("____________________________________________________________\n");
		    mail.addContent("Metadata keywords  upated are  :");
		    mail.addContent("____________________________________________________________");
		    // Before formatting, the part's metadata is passed through replaceDistributionNameWith
		    // together with holder.get(onePart). The resulting string is the list of keywords
		    // shown in the message.
		    mail.addContent(MetadataSettings.getMetadataAsString(
                            MetadataQueryFormatter.replaceDistributionNameWith(holder.getPart(onePart),
                                                                               holder.get(onePart))));
		    mail.addContent("____________________________________________________________");
		    mail.sendEmail();
			holder.getTrace().store("Email executed successfully.",mail.toString());
		}

        usersResultSet.close();
        userEmailStatement.close();
		return true;
	}

}
