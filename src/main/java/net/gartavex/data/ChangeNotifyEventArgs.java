package net.gartavex.data;

/**
 * Base of all change notices: property name, opcode and a free tag.
 */
public abstract class ChangeNotifyEventArgs
{

    protected String _propertyName;

    /**
     * Name of the property which is changed.
     */
    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String value) {
     _propertyName = value;
    }

    /**
     * Opcode of the change.
     */
    public ChangeOpcode getChangeOpcode() {
        return _changeOpcode;
    }

    public void setChangeOpcode(ChangeOpcode value) {
        _changeOpcode = value;
    }
    /**
     * Defaults to Update, so a notice allows optimization unless Action is set.
     */
    protected ChangeOpcode _changeOpcode = ChangeOpcode.Update;

    /// <summary>
    /// User defined tag to pass additional args.
    /// </summary>
    private Object _tag;
    public Object getTag() {
        return _tag;
    }

    /**
     * User defined tag to pass additional args.
     */
    public void setTag(Object value) {
        _tag = value;
    }

}
