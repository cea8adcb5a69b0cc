/*
 * Holds a list of strings. drain returns them in order as an array and empties the list, and reset
 * empties it as well.
 */
package RenleZo;

import java.util.ArrayList;

public class StringCollector
  implements Resettable
{
  private ArrayList<String> values = new ArrayList();

  public String[] drain() {
    String[] toReturn = this.values.toArray(new String[this.values.size()]);
    this.values.clear();
    return toReturn;
  }

  @Override
  public void reset() throws Exception {
    this.values.clear();
  }
}
