package Build390.UserInterface.Text.CommandLine;

import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.Utilities.BooleanGroup;
import Build390.Utilities.BooleanInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The arguments of a command: a required part that must be satisfied, and options, each of which
 * must be satisfied once any of its input is given (so an And option means "all or none").
 * Every argument sees the whole settings map.
 */
public class RequiredAndOptionalArguments
{
	private BooleanInterface requiredPart = null;
	/**
	 * Options are checked and reported in the order they were added.
	 */
	private List options = new ArrayList();

	public void setRequiredPart(BooleanInterface requiredPart)
	{
		this.requiredPart = requiredPart;
	}

	public BooleanInterface getRequiredPart()
	{
		return requiredPart;
	}

	public void addOption(BooleanInterface option)
	{
		options.add(option);
	}

	public List getOptions()
	{
		return options;
	}

	/** Gives the settings and switches to every argument of the structure. */
	public void setValuesOfArguments(Map settings, Set switches)
	{
		// getArguments lists each argument once, so an argument in both the required part and an
		// option is set only once.
		for (Iterator arguments = getArguments().iterator(); arguments.hasNext();)
		{
			Object argument = arguments.next();
			// Every leaf must be one of these two types; any other type fails the cast.
			if (argument instanceof CommandLineArgument)
				((CommandLineArgument) argument).setValuesOfArguments(settings, switches);
			else
				((MultipleAssociatedCommandLineArgument) argument).setValuesOfArguments(settings, switches);
		}
	}

	public boolean isSatisfied()
	{
		// Satisfaction is read from the reason text, so the two cannot disagree.
		return getReasonNotSatisfied().length() == 0;
	}

	/** What is wrong, one problem a line; empty when the arguments are satisfied. */
	public String getReasonNotSatisfied()
	{
		StringBuffer reasons = new StringBuffer();
		// With no required part, nothing is required.
		if (requiredPart != null && !requiredPart.isSatisfied())
			reasons.append("Required arguments missing or wrong:\n").append(indent(requiredPart.getReasonNotSatisfied()));
		for (Iterator optionIterator = options.iterator(); optionIterator.hasNext();)
		{
			BooleanInterface option = (BooleanInterface) optionIterator.next();
			// An option without input is skipped even when unsatisfied; this gives the "all or
			// none" rule.
			if (option.inputAvailable() && !option.isSatisfied())
				reasons.append(reasons.length() > 0 ? "\n" : "").append("Option ").append(option.getNameOfBoolean())
					.append(" is incomplete or wrong:\n").append(indent(option.getReasonNotSatisfied()));
		}
		return reasons.toString();
	}

	private String indent(String text)
	{
		// Indents every line, e.g. "a\nb" becomes "  a\n  b".
		return "  " + text.replaceAll("\n", "\n  ");
	}

	/** The arguments (CommandLineArgument and MultipleAssociatedCommandLineArgument), each once. */
	public List getArguments()
	{
		List arguments = new ArrayList();
		if (requiredPart != null) collectArguments(requiredPart, arguments);
		for (Iterator optionIterator = options.iterator(); optionIterator.hasNext();)
			collectArguments((BooleanInterface) optionIterator.next(), arguments);
		return arguments;
	}

	private void collectArguments(BooleanInterface part, List arguments)
	{
		List members = null;
		// Groups are walked depth first, required part first, and only leaves are collected. A
		// leaf already listed is skipped.
		if (part instanceof BooleanGroup) members = ((BooleanGroup) part).getBooleanInterfaces();
		else if (!arguments.contains(part)) arguments.add(part);
		if (members != null)
			for (Iterator memberIterator = members.iterator(); memberIterator.hasNext();)
				collectArguments((BooleanInterface) memberIterator.next(), arguments);
	}
}
