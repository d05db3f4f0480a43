package Build390;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A node of the track requisite graph: tracks that must be built together (coreqs, or a prereq
 * cycle), the tracks they need first (prereqs), and the prereqs named directly by the library
 * (explicit prereqs). A member track is never a prereq of its own node.
 */
public class MBLevelGraphNode implements Serializable
{
    static final long serialVersionUID = 1111111111111111L;
    private Set members;
    private Set prereqs;
    private Set explicitPrereqs;

    public MBLevelGraphNode()
    {
        this(new HashSet(), new HashSet(), new HashSet());
    }

    public MBLevelGraphNode(Set tempMembers, Set tempPrereqs, Set tempExplicitPrereqs)
    {
        // The sets are copied, so later changes to the caller's sets do not reach this node.
        members = new HashSet(tempMembers);
        prereqs = new HashSet(tempPrereqs);
        explicitPrereqs = new HashSet(tempExplicitPrereqs);
        // Enforces the rule that no member is also a prereq of its own node.
        dropMembersFromPrereqs();
    }

    /**
     * These getters return the live sets. Changes made through them bypass the member and prereq
     * rule.
     */
    public Set getMembers()
    {
        return members;
    }

    public Set getPrereqs()
    {
        return prereqs;
    }

    public Set getExplicitPrereqs()
    {
        return explicitPrereqs;
    }

    public void addMember(String track)
    {
        members.add(track);
        // A track that becomes a member stops being a prereq, to keep the rule.
        prereqs.remove(track);
        explicitPrereqs.remove(track);
    }

    public void addPrereq(String track)
    {
        // A prereq that is already a member is already met inside the node, so it is ignored.
        if (!members.contains(track))
        {
            prereqs.add(track);
        }
    }

    public void addExplicitPrereq(String track)
    {
        if (!members.contains(track))
        {
            explicitPrereqs.add(track);
        }
    }

    /** Takes in the members and prereqs of the other node; prereqs met inside the node are dropped. */
    public void mergeNode(MBLevelGraphNode otherNode)
    {
        // Merging with null or with itself changes nothing.
        if (otherNode == null || otherNode == this)
        {
            return;
        }
        members.addAll(otherNode.getMembers());
        prereqs.addAll(otherNode.getPrereqs());
        explicitPrereqs.addAll(otherNode.getExplicitPrereqs());
        // The other node's prereqs may name this node's members. For example, if A needs B and B's
        // node is merged in, B is dropped from the prereqs.
        dropMembersFromPrereqs();
    }

    private void dropMembersFromPrereqs()
    {
        for (Iterator memberIterator = members.iterator(); memberIterator.hasNext();)
        {
            Object member = memberIterator.next();
            prereqs.remove(member);
            explicitPrereqs.remove(member);
        }
    }

    public String toString()
    {
        return "members " + members + " prereqs " + prereqs;
    }
}
