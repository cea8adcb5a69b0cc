/*
 * Adapts a PropertyStore to the PropertyBag interface. Its name-based setters, removeProperty and
 * copyFrom throw ReadOnlyException unless the bag is writable, and the setters prefix names
 * without a ':' with the alias before passing them to the store. Named reads skip the prefix and
 * pass the strict flag to the store instead. Indexes are zero-based at this interface and are
 * converted to the store's one-based numbering, either as an index argument or as a '#n' name
 * suffix.
 */
package RenleZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
  *
  * The Item class.
  *
  */
public class PropertyBagAdapter implements PropertyBag {

	private PropertyStore store = null;

	private String alias = null;

	private String aliasPrefix = null;

	/**
	 * False by default, so a bag from the one-argument constructor rejects setProperty, setValue,
	 * setIndexedValue, setValueList, removeProperty and copyFrom until setWritable(true) is
	 * called.
	 */
	private boolean writable = false;

	/**
	 * Passed to the store on named reads, strict counts and getNames; true unless setStrict
	 * changes it.
	 */
	private boolean strict = true;

	public PropertyBagAdapter(PropertyStore s) {
		store = s;
	}

	public PropertyBagAdapter(PropertyStore s, boolean w) {
		store = s;
		writable = w;
	}

	
	/** Sets the strict flag used by the name based get methods on this bag.
	*/
	public void setStrict(boolean s) {
		this.strict = s;
	}

	/** Names without a namespace get the alias prefix.
	*/
	@Override
	public void setProperty(String name, String value) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();
		// Example: with alias "x", "color" becomes "x:color", while "y:color" is left as it is.
		if(this.alias!=null && name.indexOf(':')==-1) {
			name = aliasPrefix + name;
		}
		store.setProperty(name, value);
	}
	
	@Override
	public void setValueList(String name, Vector s) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();
		if(this.alias!=null && name.indexOf(':')==-1) {
			name = aliasPrefix + name;
		}
		store.setValueList(name, s);
	}

	
	@Override
	public void removeProperty(String name) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();

		if(this.alias!=null && name.indexOf(':')==-1) {
			name = aliasPrefix + name;
		}
		store.removeProperty(name);
	}

	/** Copies the values of another item of the same kind (indexed or not) into this one.
	  */
	@Override
	public void copyFrom(PropertyBag pb) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();
	
		PropertyStore org = null;
		// Only another PropertyBagAdapter exposes its store, so other PropertyBag implementations
		// are refused.
		if(pb instanceof PropertyBagAdapter) {
			org = ((PropertyBagAdapter)pb).getStore();
		}
		else {
			throw new ServiceException("rsb:item", "The item specified to copy the values from is not an Acme item.");
		}
		
		// XOR is true when exactly one side is indexed, so copying between an indexed and a
		// non-indexed bag fails.
		if(org.isIndexed()^this.isIndexed()) {
			throw new ServiceException("rsb:item", "You can only copy from similar items.");
		}
		if(org.isIndexed()) {
			this.store.setAttributes(org.getAttributes());
			this.store.setValues(org.getValues());
			// Append the other store's children when the lists differ.
			ArrayList children = this.store.getChildren();
			ArrayList otherChildren = org.getChildren();
			// When both stores share one children list, appending the list to itself would grow it
			// on each pass and the loop would never end, so that case is skipped.
			if(children!=otherChildren) {
				for(int i=0; i<otherChildren.size(); i++) {
					children.add(otherChildren.get(i));
				}
			}
		}
		else {
			store.copyFrom(org, true);
		}
	}

	@Override
	public int getCount(String name) throws ServiceException {
		return this.store.getCount(name);
	}
	
	/**
	  * Return the current value of the named property.
	  */
	@Override
	public String getValue(String name) throws ServiceException {
		return this.store.getValue(name, this.strict);
	}

	@Override
	public String getValue(String name, int index) throws ServiceException {
		// Converts the caller's zero-based index to the store's one-based one: index 0 reads
		// occurrence 1.
		return this.store.getValue(name, this.strict, index+1);
	}

	@Override
	public String getValue(int index) throws ServiceException {
		return store.getValue(index);
	}

	@Override
	public int getCountStrict(String name) throws ServiceException {
		return store.getCount(name, this.strict );
	}

	public PropertyStore getStore() {
		return store;
	}

	public boolean isWritable() {
		return this.writable;
	}

	@Override
	public String[] getNames() {
		return getNames(null);
	}
	
	@Override
	public String[] getNames(String filter) {
		Vector v = store.getNames(filter, strict);
		String[] names = new String[v.size()];
		for(int i=0;i<v.size(); i++) {
			names[i] = (String)v.elementAt(i);
		}
		return names;
	}

	@Override
	public void setValue(String name, String value) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();
		if(this.alias!=null && name.indexOf(':')==-1) {
			name = aliasPrefix + name;
		}
		this.store.setValue(name, value);
	}

	@Override
	public void setIndexedValue(String name, String value, int index) throws ServiceException {
		if(!this.writable) throw new ReadOnlyException();
		if(this.alias!=null && name.indexOf(':')==-1) {
			name = aliasPrefix + name;
		}
		if(this.store.isIndexed()) {
			this.store.setIndexedValue(name, value, index);
		}
		else {
			// A non-indexed store keeps repeats as separate names, so index 2 on "tag" writes
			// "tag#3".
			store.setValue(name + "#" + (index+1), value);
		}
	}

	/** Adds an alias to the current property bag. This alias will be prefixed in front of every property if name arg doesn't have one.
	  *
	  */
	public void setAlias(String s) {
		// A null alias is ignored and leaves any earlier alias and prefix in place.
		if(s!=null) {
			this.alias = s;
			this.aliasPrefix = s+":";
		}
	}

	/** Mark this property bag as writable so that the setters can be called on it.
	  */
	public void setWritable(boolean w) {
		this.writable = w;
	}

	@Override
	public String toString() {
		String result = "<table>";
		String[] names = getNames();
		for(int i=0; i<names.length; i++) {
			// A failure on one name ends that name's rows, but the table goes on with the
			// remaining names.
			try {
				int occurs = getCountStrict(names[i]);
				for(int j=0;j<occurs; j++) {
					String name = names[i];
					// Only repeated names get a suffix: two values of "a" give rows "a#1" and
					// "a#2", while a single value gives "a".
					if(occurs>1) name+="#"+(j+1);
					String value = getValue(names[i],j);
					result = result + "<tr>";
					result = result + "<td>"+name+"</td>";
					result = result + "<td>"+value+"</td>";
					result = result + "</tr>";
				}
			}
			catch(Exception e) { }
		}
		result = result + "</table>";			
		return result;
	}

	@Override
	public void setFlag(boolean on) {
		store.setFlag(on);
	}

	@Override
	public boolean isIndexed() {
		return store.isIndexed();
	}

	@Override
	public HashMap getAttributes() throws ServiceException {
		return store.getAttributes();
	}

	@Override
	public void setAttributes(HashMap vars) throws ServiceException {
		store.setAttributes(vars);
	}
	
	@Override
	public Vector getValues() throws ServiceException {
		return store.getValues();
	}

	@Override
	public void setValues(Vector vars) throws ServiceException {
		store.setValues(vars);
	}

}
