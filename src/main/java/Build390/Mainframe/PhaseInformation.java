package Build390.Mainframe;

import java.io.Serializable;

/**
 * One phase of a mainframe build type, as the driver report lists it: its name and number, the
 * phase after which its errors are checked (its own number unless set), and its override text.
 */
public class PhaseInformation implements Serializable
{
    /**
     * This value is part of the serialized form; changing it makes earlier serialized instances
     * unreadable.
     */
    static final long serialVersionUID = 1111111111111111L;
    private String name;
    private int phaseNumber;
    private int phaseToHaltOnIfErrorsFound;
    private String phaseOverrides = null;

    public PhaseInformation(String tempName, int tempNumber)
    {
        name = tempName;
        phaseNumber = tempNumber;
        // By default errors halt at this phase itself, until setPhaseToHaltOnIfErrorsFound names
        // another.
        phaseToHaltOnIfErrorsFound = tempNumber;
    }

    public String getName()
    {
        return name;
    }

    public int getPhaseNumber()
    {
        return phaseNumber;
    }

    public int getPhaseNumberToHaltOnIfErrorsFound()
    {
        return phaseToHaltOnIfErrorsFound;
    }

    public void setPhaseToHaltOnIfErrorsFound(int tempPhase)
    {
        phaseToHaltOnIfErrorsFound = tempPhase;
    }

    public void setPhaseOverrideString(String tempOverrides)
    {
        phaseOverrides = tempOverrides;
    }

    /** The override text of the phase, or null. */
    public String getPhaseOverrides()
    {
        return phaseOverrides;
    }

    public String toString()
    {
        // Phase 3 named ASM shows as "3 ASM".
        return phaseNumber + " " + name;
    }
}
