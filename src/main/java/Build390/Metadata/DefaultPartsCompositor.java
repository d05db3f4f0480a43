/*
 * Pass-through compositor that returns its input unchanged.
 */
package Build390.Metadata;

import java.util.Collection;

public class DefaultPartsCompositor extends AbstractCompositor
{
	public Collection compose(Collection input)
	{
		return input;
	}
}
