package Build390;

/**
 * The data behind a tree of a viewer. MBUsermodFailedViewer declares a field of this type but
 * keeps its data in the tree nodes, so nothing more is needed.
 */
public class TreeData
{
}
