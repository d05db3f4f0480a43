/*
 * Immutable record of one shipped part: its name, its class and a hold action, one of the three
 * constants. toString renders it as {name,class,action}, so a part ABC of class OBJ marked NEW
 * prints as {ABC,OBJ,1}. The controller turns each record into a PartData, and the action value
 * goes into a PartState.
 */
package Build390.Service.shippedpart;

public class ShippedPartInfo {

    private String  partName;
    private String  partClass;
    public static final int UNINITIALIZED = 0;
    public static final int NEW           = 1;
    public static final int DELETE        = 2;
    /**
     * Only the no-argument constructor leaves this default of NEW; the three-argument constructor
     * overwrites it with whatever int it gets, unchecked.
     */
    private int     holdAction            = NEW;


    public ShippedPartInfo() {
        // Name and class start as empty strings rather than null, so the getters and toString
        // never see null from this constructor.
        this.partName = "";
        this.partClass = "";
    }


    public ShippedPartInfo(String partName, String partClass, int holdAction) {
        this.partName = partName;
        this.partClass = partClass;
        this.holdAction = holdAction;
    }


    public final String getShippedPartName() {
        return partName;
    }


    public final String getShippedPartClass() {
        return partClass;
    }


    public final int getShippedHoldAction() {
        return holdAction;
    }


    public String toString() {
        return new StringBuffer().append("{").append(partName).append(",")
                                 .append(partClass).append(",").append(holdAction)
                                 .append("}").toString();
    }
}
