package Build390;

import java.util.Vector;

/**
 * One unPTFed APAR of a PDT report: the unPTFed APARs it needs (predecessors) and the
 * unPTFed APARs that need it (successors).
 */
public class MBDependencyNode
{
	private String name;
	/**
	 * The getters return these vectors themselves, so callers fill the lists through them.
	 */
	private Vector predecessors = new Vector();
	private Vector successors = new Vector();

	public MBDependencyNode(String tempName)
	{
		name = tempName;
	}

	public String getName()
	{
		return name;
	}

	public Vector getPredecessors()
	{
		return predecessors;
	}

	public Vector getSuccessors()
	{
		return successors;
	}
}
