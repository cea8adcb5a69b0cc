package RenleZo;

/**
 * NameList
 *
 */
class NameList extends ValueList
{
  /**
   * Gets the a String array of names.
   * 
   * @return String [] the names
   */
  public String[] getNames()
  {
    // The names come from the value at index 0 only.
    return toStrings(getValue(0));
  }
}
