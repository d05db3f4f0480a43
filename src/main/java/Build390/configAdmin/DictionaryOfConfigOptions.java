package Build390.configAdmin;

/**
 * Names of the library server's configuration options that the client reads by name.
 */
public class DictionaryOfConfigOptions
{
    /** SERVICE option: when PTF numbers are reused, an AE rebuild of a set with dependents may switch to new numbers */
    public static final String ALLOWDYNAMICAESWITCH = "ALLOWDYNAMICAESWITCH";
}
