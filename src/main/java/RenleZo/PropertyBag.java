package RenleZo;

import java.util.HashMap;
import java.util.Vector;

// Named values of an item, with indexed values (name#n), attributes and, for an indexed item, a list of values.
public interface PropertyBag {
    void setProperty(String name, String value) throws ServiceException;

    void setValueList(String name, Vector values) throws ServiceException;

    void removeProperty(String name) throws ServiceException;

    void copyFrom(PropertyBag bag) throws ServiceException;

    int getCount(String name) throws ServiceException;

    int getCountStrict(String name) throws ServiceException;

    String getValue(String name) throws ServiceException;

    String getValue(String name, int index) throws ServiceException;

    /**
     * A value by its position among all values, not by name.
     */
    String getValue(int index) throws ServiceException;

    String[] getNames();

    String[] getNames(String filter);

    void setValue(String name, String value) throws ServiceException;

    void setIndexedValue(String name, String value, int index) throws ServiceException;

    void setFlag(boolean on);

    boolean isIndexed();

    HashMap getAttributes() throws ServiceException;

    void setAttributes(HashMap attributes) throws ServiceException;

    Vector getValues() throws ServiceException;

    void setValues(Vector values) throws ServiceException;
}
